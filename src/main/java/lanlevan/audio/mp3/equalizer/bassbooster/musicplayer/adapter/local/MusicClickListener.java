/*
 * Callback for a tapped track row, receiving the track and its bound position.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

public interface MusicClickListener {
    void onMusicClick(Music music, int position);
}
