/*
 * Shows the current track, play state, progress and music-stream volume on a full-screen lock
 * view, and lets the user control playback or dismiss the view with a rightward swipe. onCreate
 * binds the views and registers with PlaybackNotifier and with a volume-change broadcast receiver,
 * and onDestroy undoes both registrations. PlaybackNotifier callbacks push the track, status and
 * progress into the views. onStart pulls the same data from PlayerManager, so the screen is
 * correct even before any callback arrives. Button and seek-bar actions go straight to
 * PlayerManager or AudioManager, and the stored playerStatus string decides what the play button
 * does.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.common.AppUtils;
import com.android.common.image.ImageLoader;
import com.android.common.screen.ScreenUtils;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;

public class MusicLockScreenActivity extends AppCompatActivity implements View.OnTouchListener, PlaybackNotifier.PlaybackListener
{
    private SeekBar progressSeekBar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView playerStateIcon;
    private SeekBar volumeSeekBar;
    private ImageView coverView;
    private TextView currentProgressView;
    private TextView totalLengthView;
    /**
     * Holds one of the player status strings. It starts as stopped, so the play button calls
     * playCurrent if it is pressed before onStart or any callback updates it.
     */
    private String playerStatus = "_music_player_status_stopped_";
    private AudioManager audioManager = null;
    /**
     * Keeps the volume bar in step when the music-stream volume changes from outside this screen.
     * initVolumeControl set the bar's max to the stream maximum, so the raw volume level is always
     * a valid progress value.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION"))
            {
                try
                {
                    // audioManager is set only in initVolumeControl; these checks cover a
                    // broadcast that arrives before the views or the manager are ready.
                    if (audioManager != null)
                    {
                        if (volumeSeekBar != null)
                        {
                            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * No real duration equals -1, so the first progress callback always sets the bar's max and the
     * total-length text.
     */
    private int lastDuration = -1;

    public void onMusicLockPre(View v)
    {
        PlayerManager.getInstance().playPrevious();
    }

    /**
     * Maps the current status to an action: playing pauses, paused resumes, and stopped starts the
     * current track. Any other status string does nothing. The click does not change playerStatus
     * itself; the field changes only through onPlayStatusChanged or onStart.
     */
    public void onMusicLockPlayerState(View v)
    {
        if (playerStatus.equals("_music_player_status_playing_"))
        {
            PlayerManager.getInstance().pausePlayback();
        }
        else if (playerStatus.equals("_music_player_status_paused_"))
        {
            PlayerManager.getInstance().startPlayback();
        }
        else if (playerStatus.equals("_music_player_status_stopped_"))
        {
            PlayerManager.getInstance().playCurrent();
        }
    }

    public void onMusicLockNext(View v)
    {
        PlayerManager.getInstance().playNext();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_music_lock_screen);
        // bindViews must run before initVolumeControl, which configures volumeSeekBar, and before
        // the PlaybackNotifier registration, so that callbacks find the views already bound.
        bindViews();
        PlaybackNotifier.getInstance().addListener(this);
        initVolumeControl();
        registerVolumeReceiver();
        // Stored for the swipe threshold in onTouch; for example, on a screen 1080 pixels wide a
        // swipe must pass 540 pixels to dismiss.
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Touches on the whole decor view drive the swipe-to-dismiss in onTouch.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Refreshed on every start, not only on creation, so returning to this screen shows the
        // track and state PlayerManager holds now.
        Music music = PlayerManager.getInstance().getCurrentMusic();
        showMusic(music);
        playerStatus = PlayerManager.getInstance().getPlayerStatus();
        updatePlayerState(playerStatus);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PlaybackNotifier.getInstance().removeListener(this);
        // Pairs with registerVolumeReceiver, called from onCreate.
        unregisterReceiver(volumeReceiver);
    }

    private void registerVolumeReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, intentFilter);
    }

    private void initVolumeControl()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar runs from 0 to the stream's max volume, so each step of the bar is one volume
        // step.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags change the system volume. The setProgress calls from
                // volumeReceiver report fromUser as false, so they don't feed back into
                // setStreamVolume. FLAG_PLAY_SOUND plays the volume feedback sound.
                if (fromUser)
                {
                    if (audioManager != null)
                    {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    private void bindViews()
    {
        progressSeekBar = findViewById(R.id.music_lock_seekBar);
        titleView = findViewById(R.id.music_lock_title);
        subtitleView = findViewById(R.id.music_lock_subtitle);
        playerStateIcon = findViewById(R.id.music_lock_player_state);
        volumeSeekBar = findViewById(R.id.music_lock_volume_seekBar);
        coverView = findViewById(R.id.music_lock_cover);
        currentProgressView = findViewById(R.id.music_lock_current_progress);
        totalLengthView = findViewById(R.id.music_lock_total_length);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    // Progress uses the same units as onProgressChanged's duration, because that
                    // duration is the bar's max.
                    PlayerManager.getInstance().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    private void showMusic(Music music)
    {
        // Null music leaves the title, subtitle and cover as they were.
        if (music != null)
        {
            titleView.setText(music.getTitle());
            subtitleView.setText(music.getSinger());
            ImageLoader.loadImage(App.getInstance(), coverView, music.getCover());
        }
    }

    /**
     * The icon's selected state stands for playing; paused, stopped and any other status all show
     * it unselected.
     */
    private void updatePlayerState(String status)
    {
        if (status.equals("_music_player_status_playing_"))
        {
            playerStateIcon.setSelected(true);
        }
        else
        {
            playerStateIcon.setSelected(false);
        }
    }

    @Override
    public void onPlayStatusChanged(String status)
    {
        playerStatus = status;
        updatePlayerState(playerStatus);
    }

    @Override
    public void onMusicChanged(Music music)
    {
        showMusic(music);
    }

    @Override
    public void onProgressChanged(int progress, int duration)
    {
        // The max and the total-length text change only when the duration changes, so repeated
        // ticks for one track just move the progress. For example, if duration stays 200000 across
        // ticks, only the first tick calls setMax.
        if (duration != lastDuration)
        {
            lastDuration = duration;
            if (totalLengthView != null)
            {
                totalLengthView.setText(AppUtils.formatTime(duration));
            }
            if (progressSeekBar != null)
            {
                progressSeekBar.setMax(duration);
            }
        }
        if (currentProgressView != null)
        {
            currentProgressView.setText(AppUtils.formatTime(progress));
        }
        // Runs after any setMax above, so the progress is placed against the current track's
        // duration.
        if (progressSeekBar != null)
        {
            progressSeekBar.setProgress(progress);
        }
    }

    private int screenWidth = 0;
    /**
     * The x position of ACTION_DOWN, relative to the touched view; each ACTION_MOVE measures its
     * drag distance from this value.
     */
    private float touchStartX = 0;

    // Swiping right past half the screen width closes the lock screen.
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the swipe did not reach dismissal, lifting or cancelling the touch snaps the
                // view back to full opacity and its starting position.
                if (!dismissing)
                {
                    v.setAlpha(1);
                    v.setTranslationX(0f);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                if (currentX > touchStartX)
                {
                    float moveX = currentX - touchStartX;
                    v.setTranslationX(moveX);
                    // Opacity fades with drag distance; for example, a 300-pixel drag gives 1 -
                    // 300/1000 = 0.7.
                    v.setAlpha(1 - moveX / 1000);
                    // With screenWidth 1080, the threshold is 540, so a 541-pixel drag goes back
                    // with a slide-out-right transition. Dragging back under the threshold clears
                    // dismissing again.
                    if (moveX > (screenWidth / 2))
                    {
                        dismissing = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                    else
                    {
                        dismissing = false;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Set once a move crosses the threshold, so ACTION_UP doesn't reset a view that is already
     * leaving.
     */
    private boolean dismissing = false;
}
