/*
 * Searches the song list held in MusicCache off the main thread, checking whether the key appears
 * in each song's lowercased title and lowercased singer. Title matches collect in a list, and
 * singer matches collect in a map keyed by the singer's name as stored. Both results go to the
 * SearchListener straight from doInBackground, so the listener is called on the background thread,
 * not the UI thread. Cancellation is checked before each song and again before delivery.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.search;

import android.os.AsyncTask;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchTask extends AsyncTask<String, Void, Void> {
    private SearchListener listener = null;
    private ArrayList<Music> titleResults = null;
    private Map<String, ArrayList<Music>> singerResults = null;

    public SearchTask(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        return search(params);
    }

    protected Void search(String... params) {
        try {
            // Only the first argument is used; the key is compared as given against lowercased
            // text, so a key containing uppercase letters matches nothing.
            String key = params[0];
            ArrayList<Music> musics = MusicCache.getInstance().getMusicList();
            titleResults = new ArrayList<>();
            singerResults = new HashMap<>();
            for (Music music : musics) {
                if (isCancelled()) {
                    return null;
                }
                // A null title or singer throws here, which lands in the catch and reports
                // onError.
                if (music.getTitle().toLowerCase().contains(key)) {
                    titleResults.add(music);
                }
                if (music.getSinger().toLowerCase().contains(key)) {
                    // Map keys keep the singer's original case, so names differing only in case
                    // form separate groups.
                    if (singerResults.containsKey(music.getSinger())) {
                        ArrayList<Music> songs = singerResults.get(music.getSinger());
                        songs.add(music);
                    } else {
                        ArrayList<Music> songs = new ArrayList<>();
                        songs.add(music);
                        singerResults.put(music.getSinger(), songs);
                    }
                }
            }
            // A cancel that arrives after the loop still suppresses both callbacks.
            if (isCancelled()) {
                return null;
            } else {
                if (listener != null) {
                    listener.onSongsFound(titleResults);
                    listener.onArtistsFound(singerResults);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        }
        return null;
    }
}
