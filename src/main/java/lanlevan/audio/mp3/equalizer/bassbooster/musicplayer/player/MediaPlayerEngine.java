/*
 * Wraps a single Android MediaPlayer behind PlaybackEngine and adds volume fades. A fade animates
 * volume linearly over the "_setting_fade_current_time_" preference, default 2000 ms.
 * initMediaPlayer creates or resets the player. load attaches listeners, sets a data source and
 * prepares asynchronously. The source is a local file descriptor, or a cache proxy URL for http
 * addresses. When preparation finishes, resume fades in and then onPlaybackPrepared notifies the
 * subclass. Errors, completion and missing files go to the abstract hooks. resume, pause, start,
 * stopWithFade, seekTo, setVolume and the position getters throw an explicit NullPointerException
 * when no player exists.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.animation.LinearInterpolator;

import com.android.common.storage.CacheManager;
import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

abstract class MediaPlayerEngine implements PlaybackEngine {

    /**
     * Null until initMediaPlayer and again after releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Both animators are kept so a running fade can be cancelled before a new one of the same kind
     * starts.
     */
    private ValueAnimator fadeOutAnimator = null;
    private ValueAnimator fadeInAnimator = null;

    @Override
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running during playback with the screen off.
            mediaPlayer.setWakeMode(App.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            // Reusing the player: stop, detach the prepare and error listeners, then reset to the
            // idle state so a new data source can be set.
            mediaPlayer.stop();
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.reset();
        }


    }

    @Override
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Reset before release frees native resources; nulling the field makes later calls hit
            // the explicit null checks.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getAudioSessionId() throws NullPointerException {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void load(String url) {
        // stopPlayer cancels a running fade-out and, only if the player is playing, stops and
        // resets it.
        stopPlayer();
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError(mp, what, extra);
                // Returning false tells MediaPlayer the error was not handled, so it also invokes
                // the completion listener and onPlaybackCompleted runs after onPlaybackError.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MediaPlayerEngine.this.onPlaybackCompleted(mp);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The fade-in starts before the subclass is notified.
                resume();
                MediaPlayerEngine.this.onPlaybackPrepared(mp);
            }
        });

        try {
            //target local file
            if (!url.toLowerCase().startsWith("http")) {
                FileInputStream fis = new FileInputStream(url);
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                    mediaPlayer.prepareAsync();
                } finally {
                    // The player holds its own copy of the descriptor, so the stream can close
                    // once setDataSource has returned, or failed.
                    fis.close();
                }
            } else {
                // Remote audio is streamed through the cache's proxy URL instead of the original
                // address.
                String proxyUrl = CacheManager.getInstance().getCache(App.getInstance()).getProxyUrl(url);
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
            }
        } catch (FileNotFoundException e) {
            // Only a missing local file reaches onFileNotFound. Other IO errors reach
            // onPlaybackError.
            onFileNotFound();
            e.printStackTrace();
        } catch (IOException e) {
            // A read failure on a local file or data source is reported like a player error, with
            // MEDIA_ERROR_UNKNOWN and extra MEDIA_ERROR_IO.
            onPlaybackError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            e.printStackTrace();
        }
    }


    abstract void onPlaybackPrepared(MediaPlayer mp);

    abstract void onPlaybackError(MediaPlayer mp, int what, int extra);

    abstract void onPlaybackCompleted(MediaPlayer mp);

    abstract void onFileNotFound();

    /**
     * Restarts the fade from volume 0; a fade-in already running is cancelled first so two
     * animators never set the volume at once.
     */
    public void resume() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        try {
            //if current fade in is running cancel it and start from source volume
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                fadeInAnimator = null;
            }
            fadeIn();
        } catch (IllegalStateException e) {
            // Rethrown with a prefix so the message shows that starting the player failed.
            throw new IllegalStateException("start player error Illegal State " + e.getMessage());
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("start player error Illegal State " + e.getMessage());
        }
    }

    @Override
    public void stopWithFade() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");

        // Clearing these listeners keeps a pending prepare or error from firing callbacks after a
        // stop was requested.
        this.mediaPlayer.setOnPreparedListener(null);
        this.mediaPlayer.setOnErrorListener(null);

        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        if (this.mediaPlayer != null)
            if (this.mediaPlayer.isPlaying()) {
                // A player that is not playing is left as it is; nothing is stopped.
                fadeOut();
            }
    }

    private void fadeOut() {
        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        // Volume falls linearly from 1 to 0; with the default 2000 ms it is 0.5 after 1000 ms.
        fadeOutAnimator.setDuration(SharedPrefs.getInstance().getInt(App.getInstance(), "_setting_fade_current_time_", 2000));
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float volume = (float) animation.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) {
                    // Any setVolume failure, such as a released player, cancels the fade; per
                    // Animator semantics, cancel also calls onAnimationEnd, which attempts the
                    // stop.
                    animation.cancel();
                }

            }
        });

        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // The player keeps running during the fade and is stopped only once volume
                    // reaches the end, with any exception logged.
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAnimator.start();
    }

    private void fadeIn() {
        fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        // Uses the same preference and default as the fade-out, so volume rises from 0 to 1 over
        // that duration.
        fadeInAnimator.setDuration(SharedPrefs.getInstance().getInt(App.getInstance(), "_setting_fade_current_time_", 2000));
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float volume = (float) animation.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) {
                    animation.cancel();
                }

            }
        });

        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The player is started from the fade-in's start callback, so a cancel before
                // start means it never begins playing.
                mediaPlayer.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeInAnimator.start();
    }

    public void stopPlayer() {
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        //if player is playing call stop
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.setOnPreparedListener(null);
                    mediaPlayer.setOnErrorListener(null);
                    mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        try {
            mediaPlayer.seekTo(msec);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getDuration() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        return mediaPlayer.getCurrentPosition();
    }

    public void setVolume(float left, float right) {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        // Left and right are scalars from 0.0 to 1.0, as produced by the fade animators.
        mediaPlayer.setVolume(left, right);
    }

}
