/*
 * Callbacks for a search row's play and download actions, each given the row position, its Music
 * and the backing list.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

public interface ItemActionListener {

    void onPlay(int position, Music music, ArrayList<Music> musicList) ;

    void onDownload(int position, Music music, ArrayList<Music> musicList) ;

}
