/*
 * Keeps the shared player running for as long as this started service lives. onCreate gives
 * PlayerManager the service as its context, applies the stored play mode (defaulting to
 * "_music_player_mode_cycle_"), initialises the player, hooks up headset buttons and registers a
 * screen-off receiver, in that order. onDestroy releases the player and undoes both registrations.
 * Headset presses are turned into PlayerManager calls. When the screen turns off during playback,
 * the lock screen activity opens.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.MusicLockScreenActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.HeadSet;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;

/**
 * A simple {@link Service} subclass.
 */
public class MusicPlayerService extends Service {

    /**
     * Returning null means no client can bind, so the service only runs through startService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // attach context
        PlayerManager.getInstance().attachContext(this);

        // set player mode
        PlayerManager.getInstance().setPlayMode(SharedPrefs.getInstance().getString(this, "_player_mode_", "_music_player_mode_cycle_"));

        // init player
        PlayerManager.getInstance().initPlayer();

        // register head set
        registerHeadSet();

        // lock screen on screen off
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // destroy player
        PlayerManager.getInstance().releasePlayer();

        // This pairs with the registerReceiver call in onCreate, which registers the same receiver
        // object once per creation.
        unregisterReceiver(screenOffReceiver);

        // Only a NullPointerException from the headset teardown is caught and printed; any other
        // exception escapes onDestroy.
        try {
            // unregister head set
            HeadSet.getInstance().unregister(this);
            HeadSet.getInstance().release();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the lock screen player when the screen turns off while a track plays and the
     * "_switch_music_lock_" setting (on by default) is on.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SharedPrefs.getInstance().getBoolean(MusicPlayerService.this, "_switch_music_lock_", true)
                    && "_music_player_status_playing_".equals(PlayerManager.getInstance().getPlayerStatus())) {
                // A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is required to
                // start an activity from here.
                Intent lockIntent = new Intent(MusicPlayerService.this, MusicLockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockIntent);
            }
        }
    };

    /**
     * Each button handler acts only while "_setting_headset_" is on, which is the default. Every
     * exception is printed and swallowed, so a failing player call never reaches HeadSet.
     */
    private HeadSet.HeadSetListener headSetListener = new HeadSet.HeadSetListener() {
        @Override
        public void onPlayPausePressed() {
            try {
                if (SharedPrefs.getInstance().getBoolean(MusicPlayerService.this, "_setting_headset_", true)) {
                    String status = PlayerManager.getInstance().getPlayerStatus();
                    // The play/pause button toggles by status: paused resumes, playing pauses and
                    // stopped replays the current track. Any other status is ignored, and a null
                    // status throws inside the try.
                    if (status.equals("_music_player_status_paused_")) {
                        PlayerManager.getInstance().startPlayback();
                    } else if (status.equals("_music_player_status_playing_")) {
                        PlayerManager.getInstance().pausePlayback();
                    } else if (status.equals("_music_player_status_stopped_")) {
                        PlayerManager.getInstance().playCurrent();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNextPressed() {
            try {
                if (SharedPrefs.getInstance().getBoolean(MusicPlayerService.this, "_setting_headset_", true)) {
                    PlayerManager.getInstance().playNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreviousPressed() {
            try {
                if (SharedPrefs.getInstance().getBoolean(MusicPlayerService.this, "_setting_headset_", true)) {
                    PlayerManager.getInstance().playPrevious();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The order is unregister, then add the listener, then register. Any exception is printed and
     * onCreate still goes on to register the screen-off receiver.
     */
    private void registerHeadSet() {
        try {
            HeadSet.getInstance().unregister(this);
            HeadSet.getInstance().addListener(headSetListener);
            HeadSet.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
