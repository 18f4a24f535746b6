/*
 * Counts down and then stops playback. Call setTimerDuration first and then start. start records
 * an end time on the elapsedRealtime clock and posts message 1. The handler re-posts that message
 * about every tickInterval and, once the time left reaches zero, calls onFinish, which stops the
 * player and stores "0" under "_tag_timer_". start and handleMessage both lock the singleton, so a
 * restart cannot overlap a tick.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;

/**
 * Sleep Timer
 */
public class SleepTimer {

    private static SleepTimer instance = null;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }

        return instance;
    }

    /**
     * Measured on elapsedRealtime, which counts through deep sleep and ignores changes to the wall
     * clock.
     */
    private long endTime;

    /**
     * In milliseconds. A value of zero or less makes start finish at once.
     */
    private long timerDuration = 0;

    private long tickInterval = 1000;

    private boolean cancelled = false;

    public final synchronized SleepTimer start() {
        cancelled = false;
        // An earlier countdown ends here, so only the newest time runs.
        handler.removeMessages(1);
        // With a duration of 0, start stops playback right away and posts no message.
        if (timerDuration <= 0) {
            onFinish();
        } else {
            endTime = SystemClock.elapsedRealtime() + timerDuration;
            handler.sendMessage(handler.obtainMessage(1));
        }

        return this;
    }

    /**
     * Empty hook that is called with the milliseconds left on each tick.
     */
    public void onTick(long millisUntilFinished) {

    }

    public void onFinish() {

        PlayerManager.getInstance().stopPlayback();

        try {
            SharedPrefs.getInstance().put(App.getInstance(), "_tag_timer_", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimerDuration(long timerDuration) {

        this.timerDuration = timerDuration;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * instance, so all ticks and onFinish run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = endTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    long delay = 0;

                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delayMillis = tickInterval - lastTickDuration;

                    // When less than one interval is left, the delay targets the end time
                    // directly. For example, with 400 ms left and a 30 ms onTick, the next message
                    // comes 370 ms later and finds 0 left.
                    if (millisLeft < tickInterval) {
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        delay = delayMillis;
                        // Missed intervals are skipped, not queued. For example, a 2500 ms onTick
                        // gives 1000 - 2500 = -1500, and two additions bring the delay to 500 ms.
                        while (delay < 0) {
                            delay += tickInterval;
                        }
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
