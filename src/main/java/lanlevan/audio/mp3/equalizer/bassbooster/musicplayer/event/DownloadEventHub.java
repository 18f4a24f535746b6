/*
 * A singleton list of listeners: screens register and unregister, and publish hands one
 * DownloadFileInfo to each of them in registration order. Every access to the list is synchronized
 * on the list itself.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.event;

import java.util.ArrayList;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * Tells every registered screen that a download changed. publish is called on the main thread
 * (from the downloader's callbacks), and listeners hear on the thread that publishes.
 */
public class DownloadEventHub {

    public interface DownloadEventListener {

        void onDownloadUpdated(DownloadFileInfo downloadFileInfo);
    }

    private static DownloadEventHub instance = null;

    /**
     * The outer check skips locking once the instance exists, and the inner one stops two threads
     * from both building it.
     */
    public static DownloadEventHub getInstance() {
        if (instance == null) {
            synchronized (DownloadEventHub.class) {
                if (instance == null) {
                    instance = new DownloadEventHub();
                }
            }
        }

        return instance;
    }

    private final ArrayList<DownloadEventListener> listeners = new ArrayList<>();

    private DownloadEventHub() {
    }

    public void register(DownloadEventListener listener) {
        synchronized (listeners) {
            // Null and already-registered listeners are ignored, so no listener hears the same
            // event twice.
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void unregister(DownloadEventListener listener) {
        synchronized (listeners) {
            // Removing a listener that isn't registered does nothing.
            listeners.remove(listener);
        }
    }

    public void publish(DownloadFileInfo downloadFileInfo) {
        // A copy, so a listener may unregister while it is told.
        ArrayList<DownloadEventListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        // A listener unregistered during this loop is still told about this event, because it is
        // in the copy.
        for (DownloadEventListener listener : copy) {
            listener.onDownloadUpdated(downloadFileInfo);
        }
    }
}
