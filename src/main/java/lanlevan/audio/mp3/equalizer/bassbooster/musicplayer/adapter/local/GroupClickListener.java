/*
 * Callback for a tapped group row, receiving the group kind, its name and the group's tracks.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

public interface GroupClickListener {
    void onGroupClick(String type, String name, ArrayList<Music> musicList);
}
