/*
 * Keeps a playlist and current track, drives audio effects tied to the player's audio session, and
 * reports playback state to PlaybackNotifier. initPlayer runs the superclass init, then loads an
 * EqualizerConfig from the attached context and rebuilds the equalizer, bass boost and virtualizer
 * on getAudioSessionId(). It then applies that config and the saved "_equalizer_switch_"
 * preference, and recreates the Visualizer. playCurrent re-initializes everything, picks
 * playlist[playIndex] and hands it to the subclass's loadMusic. Start, pause and stop set a status
 * string that is forwarded to the notifier. While playing, a Handler loop reports duration and
 * position every second.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerConfig;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerParseException;

import java.util.ArrayList;

public abstract class BasePlayer extends PlayerCore {
    /**
     * Equalizer settings passed to every controller's apply; set to null when parsing fails in
     * initPlayer, so apply then receives null.
     */
    protected EqualizerConfig effects = null;
    protected Context context = null;
    protected ArrayList<Music> playlist = new ArrayList<>();
    /**
     * Index into playlist read by playCurrent; an out-of-range value is caught there and no track
     * is loaded.
     */
    protected int playIndex = 0;
    protected Music currentMusic = null;
    protected String playerStatus = "_music_player_status_stopped_";
    protected String playMode = "_music_player_mode_cycle_";
    private EqualizerController equalizer = null;
    private BassBoostController bassBoost = null;
    private VirtualizerController virtualizer = null;
    protected Visualizer visualizer = null;

    public void attachContext(Context context) {
        this.context = context;
        // A fresh config replaces any loaded one; settings are only read from storage again in
        // initPlayer.
        this.effects = new EqualizerConfig();
    }

    // reports the playback progress once per second while active
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    try {
                        // A NullPointerException here is logged and the loop keeps going, because
                        // the next tick is scheduled below regardless.
                        PlaybackNotifier.getInstance().updateProgress(getDuration(), getCurrentPosition());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Each tick schedules the next one, so the loop runs until stopProgressUpdates
                    // removes pending 101 messages.
                    progressHandler.sendEmptyMessageDelayed(101, 1000L);
                    break;
            }
        }
    };

    protected void startProgressUpdates() {
        if (progressHandler != null)
            progressHandler.sendEmptyMessage(101);
    }

    protected void stopProgressUpdates() {
        if (progressHandler != null)
            progressHandler.removeMessages(101);
    }

    @Override
    public void initPlayer() {
        // The effects below bind to getAudioSessionId(), so they are built only after the
        // superclass init.
        super.initPlayer();
        //load equalizer
        try {
            if (this.effects == null)
                this.effects = new EqualizerConfig();
            this.effects.load(this.context);
        } catch (EqualizerParseException e) {
            // With a null config the effects are still created; only the stored settings are
            // skipped.
            effects = null;
            e.printStackTrace();
        }
        initEqualizer();
        initBassBoost();
        initVirtualizer();

        // The Visualizer is recreated on every init for the current session; the old one is
        // released first.
        if (visualizer != null) {
            visualizer.release();
        }
        // Unlike the effects, this constructor is outside any try, so its exceptions propagate out
        // of initPlayer.
        visualizer = new Visualizer(getAudioSessionId());
    }

    private void initEqualizer() {
        // re-init
        try {
            if (this.equalizer == null)
                equalizer = new EqualizerController();
            // The controller object is reused, but each init wraps a new Equalizer with priority 0
            // on the current session.
            equalizer.init(new Equalizer(0, getAudioSessionId()));
            equalizer.apply(this.effects);
            setEqualizerEnabled(SharedPrefs.getInstance().getBoolean(this.context, "_equalizer_switch_", false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    private void initBassBoost() {
        try {
            if (bassBoost == null) {
                bassBoost = new BassBoostController();
            }
            bassBoost.init(new BassBoost(0, getAudioSessionId()));
            bassBoost.apply(this.effects);
            // Bass boost follows the same "_equalizer_switch_" preference as the equalizer,
            // default false.
            setBassBoostEnabled(SharedPrefs.getInstance().getBoolean(this.context, "_equalizer_switch_", false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    public void initVirtualizer() {
        try {
            if (virtualizer == null) {
                virtualizer = new VirtualizerController();
            }
            virtualizer.init(new Virtualizer(0, getAudioSessionId()));
            virtualizer.apply(this.effects);
            // Reads the preference through App.getInstance() rather than the attached context.
            setVirtualizerEnabled(SharedPrefs.getInstance().getBoolean(App.getInstance(), "_equalizer_switch_", false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    public void setVirtualizerStrength(short strength) {
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }

    public void setVirtualizerEnabled(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }

    @Override
    public void releasePlayer() {
        super.releasePlayer();
        if (equalizer != null) {
            equalizer.release();
            // Nulling the controllers makes the next init create new ones; the virtualizer below
            // is released but kept, so initVirtualizer reuses that object.
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }

        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }

        if (virtualizer != null) {
            virtualizer.release();
        }

        // Release empties the playlist, so setPlaylist must run again before playCurrent can load
        // anything.
        this.playlist.clear();
        stopProgressUpdates();
    }

    public void setPlaylist(ArrayList<Music> playlist) {
        // A null argument leaves the current list untouched; otherwise the elements are copied in,
        // so later changes to the caller's list do not reach this one.
        if (playlist != null) {
            if (this.playlist.size() > 0)
                this.playlist.clear();
            this.playlist.addAll(playlist);
        }
    }

    public ArrayList<Music> getPlaylist() {
        // Returns the live list; callers that modify it change what playCurrent selects.
        return this.playlist;
    }

    public String getPlayerStatus() {
        return this.playerStatus;
    }

    public Music getCurrentMusic() {
        return this.currentMusic;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public Equalizer getEqualizer() {
        // Requires initPlayer to have run since the last releasePlayer, since releasePlayer sets
        // equalizer to null.
        return equalizer.getEqualizer();
    }

    public void setEqualizerEnabled(boolean enabled) {
        try {
            // A null controller (after release or a failed init) is caught and logged.
            equalizer.setEnabled(enabled);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    public void setBandLevel(short band, short level) {
        if (equalizer != null)
            equalizer.setBandLevel(band, level);
    }

    public void setEqualizerPreset(short preset) {
        if (equalizer != null)
            equalizer.setPreset(preset);
    }

    public void setBassBoostEnabled(boolean enabled) throws NullPointerException, UnsupportedOperationException {
        if (bassBoost != null)
            bassBoost.setEnabled(enabled);
    }

    public void setBassBoostStrength(short strength) {
        if (this.bassBoost != null)
            bassBoost.setStrength(strength);
    }

    public Visualizer getVisualizer() {
        return this.visualizer;
    }

    protected void setPlayerStatus(String status) {
        this.playerStatus = status;
        // Every status change is also pushed to PlaybackNotifier's listeners.
        PlaybackNotifier.getInstance().setPlayerStatus(this.playerStatus);
    }

    public void playCurrent() {
        try {
            // The whole player and its effects are rebuilt for each track before it is picked;
            // with an empty list initPlayer still runs, then the IndexOutOfBoundsException is
            // caught and loadMusic is skipped.
            initPlayer();
            currentMusic = playlist.get(playIndex);
            loadMusic(currentMusic);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void pausePlayback() {
        try {
            pause();
            // The status changes only if pause() returns; a thrown NullPointerException leaves the
            // old status in place.
            setPlayerStatus("_music_player_status_paused_");
            stopProgressUpdates();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void startPlayback() {
        try {
            start();
            setPlayerStatus("_music_player_status_playing_");
            startProgressUpdates();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        try {
            stop();
            setPlayerStatus("_music_player_status_stopped_");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(final int msec) {
        try {
            // Any exception from seeking is logged and swallowed, so callers get no signal that
            // the seek failed.
            seekToPosition(msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses load the given track; playCurrent calls this after initPlayer and after setting
     * currentMusic.
     */
    public abstract void loadMusic(Music music);
}
