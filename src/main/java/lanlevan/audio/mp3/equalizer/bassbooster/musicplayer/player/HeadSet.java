/*
 * Turns media-button broadcasts into play/pause, next and previous calls on one shared list of
 * listeners. register attaches one receiver to a Context, and a flag stops a second registration.
 * unregister clears the flag again, so the pair must be called on the same Context. Listeners are
 * kept across register and unregister, and only release empties the list.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * Receives the headset and media keys and tells the listeners which one was pressed. Whether a
 * key should act is left to the listener.
 */
public class HeadSet {

    public interface HeadSetListener {

        /**
         * The headset hook or the play/pause key.
         */
        void onPlayPausePressed();

        void onNextPressed();

        void onPreviousPressed();
    }

    private static HeadSet instance = null;

    /**
     * The instance is created on first use. The second null check inside the lock stops two
     * threads that both saw null from making two instances.
     */
    public static HeadSet getInstance() {
        if (instance == null) {
            synchronized (HeadSet.class) {
                if (instance == null) {
                    instance = new HeadSet();
                }
            }
        }

        return instance;
    }

    /**
     * addListener refuses null and duplicate listeners, so each listener hears a key once.
     */
    private final ArrayList<HeadSetListener> listeners = new ArrayList<>();

    /**
     * Guards the receiver calls, since unregistering a receiver that isn't registered throws
     * IllegalArgumentException.
     */
    private boolean registered = false;

    private HeadSet() {
    }

    // one press gives a down and an up event; only the first down acts
    private final BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Key-up events and the repeats sent while a key is held are dropped, so holding a key
            // still acts only once.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0)
                return;
            // Keys other than these four are ignored.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Each loop walks a copy, so a listener that calls addListener while being
                    // told can't disturb the iteration.
                    for (HeadSetListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayPausePressed();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    for (HeadSetListener listener : new ArrayList<>(listeners)) {
                        listener.onNextPressed();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    for (HeadSetListener listener : new ArrayList<>(listeners)) {
                        listener.onPreviousPressed();
                    }
                    break;
            }
        }
    };

    public void register(Context context) {
        if (registered)
            return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // media keys come from outside the app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mediaButtonReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mediaButtonReceiver, filter);
        }
        registered = true;
    }

    /**
     * Does nothing when not registered.
     */
    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(mediaButtonReceiver);
            registered = false;
        }
    }

    public void addListener(HeadSetListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Drops all listeners; a later register needs a new addListener.
     */
    public void release() {
        listeners.clear();
    }
}
