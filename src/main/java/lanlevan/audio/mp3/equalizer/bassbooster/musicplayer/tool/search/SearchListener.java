/*
 * Callback through which SearchTask delivers title matches, singer matches grouped by singer name,
 * or an error.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.search;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;
import java.util.Map;

public interface SearchListener {

    void onSongsFound(ArrayList<Music> results);

    void onArtistsFound(Map<String, ArrayList<Music>> results);

    void onError();
}
