/*
 * Holds app-wide state in a lazily created singleton: the scanned music list, a recent list and a
 * media-type flag. Lists are stored and returned by reference, never copied. release empties both
 * lists, resets the flag and drops the instance, so the next getInstance call builds a fresh cache
 * in which both lists are null.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

public class MusicCache {

    private static MusicCache instance = null;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MusicCache getInstance() {
        if (instance == null) {
            synchronized (MusicCache.class) {
                if (instance == null) {
                    instance = new MusicCache();
                }
            }
        }

        return instance;
    }

    private MusicCache() {
        musicList = null;
        recentList = null;
        mediaTypeEnabled = false;
    }

    private ArrayList<Music> musicList = null;

    private ArrayList<Music> recentList = null;

    private boolean mediaTypeEnabled = false;

    /**
     * The lists are cleared in place, so a caller still holding a list returned earlier sees it go
     * empty. Only after that are the references dropped.
     */
    public void release() {
        if (musicList != null) {
            musicList.clear();
            musicList = null;
        }

        if (recentList != null) {
            recentList.clear();
            recentList = null;
        }

        mediaTypeEnabled = false;

        instance = null;
    }

    /**
     * Returns null until setMusicList has been called, and again after release.
     */
    public ArrayList<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    public ArrayList<Music> getRecentList() {
        return recentList;
    }

    public void setRecentList(ArrayList<Music> recentList) {
        this.recentList = recentList;
    }

    public boolean isMediaTypeEnabled() {
        return mediaTypeEnabled;
    }

    public void setMediaTypeEnabled(boolean mediaTypeEnabled) {
        this.mediaTypeEnabled = mediaTypeEnabled;
    }

}
