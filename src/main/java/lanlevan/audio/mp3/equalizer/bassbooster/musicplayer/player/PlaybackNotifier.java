/*
 * A single shared instance keeps the list of listeners under its own lock, so screens may add or
 * remove themselves from any thread. Each notify call wraps its loop in a Runnable, which
 * runOnMainThread runs at once on the main thread or posts there otherwise. The list is copied
 * only when the Runnable runs, so a posted call reaches whoever is registered at that moment, not
 * at the time of the call.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.os.Handler;
import android.os.Looper;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

/**
 * Tells every registered screen about the player's status, track and progress. Listeners always
 * hear on the main thread; calls from another thread are posted there.
 */
public class PlaybackNotifier {

    public interface PlaybackListener {

        void onPlayStatusChanged(String playerStatus);

        void onMusicChanged(Music music);

        /**
         * Both values are in milliseconds: the position first, then the track length.
         */
        void onProgressChanged(int progress, int duration);
    }

    private static PlaybackNotifier instance = null;

    /**
     * The second null check inside the lock keeps two threads that both saw null from building two
     * instances.
     */
    public static PlaybackNotifier getInstance() {
        if (instance == null) {
            synchronized (PlaybackNotifier.class) {
                if (instance == null) {
                    instance = new PlaybackNotifier();
                }
            }
        }

        return instance;
    }

    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();

    /**
     * Bound to the main looper whichever thread first asks for the instance, so posts always land
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PlaybackNotifier() {
    }

    public void addListener(PlaybackListener listener) {
        synchronized (listeners) {
            // A null or an already present listener is ignored, so no listener hears an event
            // twice.
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        synchronized (listeners) {
            // Removing a listener that isn't there leaves the list unchanged.
            listeners.remove(listener);
        }
    }

    public void setPlayerStatus(final String status) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener : snapshot()) {
                    listener.onPlayStatusChanged(status);
                }
            }
        });
    }

    public void notifyMusicChanged(final Music music) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener : snapshot()) {
                    listener.onMusicChanged(music);
                }
            }
        });
    }

    /**
     * Takes the player's (duration, position) and hands listeners (position, duration).
     */
    public void updateProgress(final int duration, final int position) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener : snapshot()) {
                    listener.onProgressChanged(position, duration);
                }
            }
        });
    }

    // a copy, so a listener may remove itself while it is being told
    private ArrayList<PlaybackListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void runOnMainThread(Runnable task) {
        // Comparing loopers tells the main thread apart. Running inline there means listeners have
        // heard the event before the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
