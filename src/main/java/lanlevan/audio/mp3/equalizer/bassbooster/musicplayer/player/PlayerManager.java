/*
 * A single lazily built instance. Every path to a new track goes through playAt, which sets
 * playIndex and calls playCurrent. A finished track calls playNext, so playback keeps going by the
 * play mode until an error or a missing file sets the status to stopped. Progress updates are
 * stopped on each load, error and missing file, and restarted only once a track is prepared.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.media.MediaPlayer;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.StringUtils;

import java.util.Random;

/**
 * The one player of the app. It loads tracks into the engine, steps through the playlist by the
 * play mode and turns the engine's callbacks into player status.
 */
public class PlayerManager extends BasePlayer {

    private static PlayerManager instance = null;

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }

        return instance;
    }

    private final Random random = new Random();

    private PlayerManager() {
    }

    @Override
    public void loadMusic(Music music) {
        // onPlaybackPrepared starts the progress updates again once the song is ready.
        stopProgressUpdates();
        // A downloaded song plays its saved file, the others their url.
        load(StringUtils.isEmpty(music.getDownloadPath()) ? music.getUrl() : music.getDownloadPath());
        PlaybackNotifier.getInstance().notifyMusicChanged(music);
    }

    public void playAt(int index) {
        playIndex = index;
        playCurrent();
    }

    public void playNext() {
        if (playlist.isEmpty())
            return;
        playAt(stepIndex(1));
    }

    public void playPrevious() {
        if (playlist.isEmpty())
            return;
        playAt(stepIndex(-1));
    }

    /**
     * Cycle mode moves by step and wraps at both ends, single mode keeps the index and random mode
     * picks any index of the playlist. Steps start at the current track's place in the list when it
     * is there, since rows may have been removed from the live list.
     */
    private int stepIndex(int step) {
        int size = playlist.size();
        int current = playlist.indexOf(currentMusic);
        int from = current >= 0 ? current : playIndex;
        if ("_music_player_mode_single_".equals(playMode)) {
            return from;
        } else if ("_music_player_mode_random_".equals(playMode)) {
            // This may return the current index again, so a random next can replay the same track.
            return random.nextInt(size);
        }
        // Java's % keeps the sign of the left side, so size is added before a second %. With 5
        // tracks, 4 + 1 wraps to 0, and 0 - 1 gives (-1 % 5 + 5) % 5 = 4.
        return ((from + step) % size + size) % size;
    }

    @Override
    void onPlaybackPrepared(MediaPlayer mp) {
        setPlayerStatus("_music_player_status_playing_");
        // one progress chain per track
        stopProgressUpdates();
        startProgressUpdates();
    }

    @Override
    void onPlaybackError(MediaPlayer mp, int what, int extra) {
        stopProgressUpdates();
        setPlayerStatus("_music_player_status_stopped_");
    }

    @Override
    void onPlaybackCompleted(MediaPlayer mp) {
        // In single mode stepIndex returns the same index, so the track starts over.
        playNext();
    }

    @Override
    void onFileNotFound() {
        stopProgressUpdates();
        setPlayerStatus("_music_player_status_stopped_");
    }
}
