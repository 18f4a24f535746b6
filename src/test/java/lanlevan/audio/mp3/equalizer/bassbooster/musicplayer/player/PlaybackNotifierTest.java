/*
 * Checks that PlaybackNotifier delivers every event to its listeners on the main thread, in call
 * order and with the values in their places. The test class is itself a listener that writes down
 * what it hears. One anonymous listener removes itself during its first callback, and a second
 * instance is added and removed before any event. A status set on a worker thread must wait for
 * the main looper, while calls made on the main thread arrive at once.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackNotifierTest implements PlaybackNotifier.PlaybackListener {
    /**
     * The notifier is a process-wide singleton, so listeners left by other tests are cleared at
     * the start of the test.
     */
    private final PlaybackNotifier notifier = PlaybackNotifier.getInstance();
    /**
     * Each instance keeps its own list; the one-shot listener writes into the outer test's list
     * through PlaybackNotifierTest.this.
     */
    private final List<String> heard = new ArrayList<>();

    /** Writes down what it hears, and whether off the main thread; "once" leaves at its first word. */
    private void hear(String what) {
        // The suffix marks a delivery off the main looper; the expected list has none, so any such
        // delivery fails the test.
        heard.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off-main"));
    }

    public void onPlayStatusChanged(String status) {
        hear(status);
    }

    public void onMusicChanged(Music music) {
        hear(music.getTitle());
    }

    public void onProgressChanged(int progress, int duration) {
        hear(progress + "/" + duration);
    }

    @After
    public void tearDown() {
        // The listener is removed so the singleton does not keep calling into a finished test.
        notifier.removeListener(this);
    }

    @Test
    public void listenersHearOnTheMainThreadWithEachValueInPlace() throws Exception {
        ReflectionHelpers.<List<?>>getField(notifier, "listeners").clear();
        PlaybackNotifierTest gone = new PlaybackNotifierTest();
        // Added first, the one-shot listener hears "paused" before this one. It then removes
        // itself during delivery, so it hears nothing more.
        notifier.addListener(new PlaybackNotifierTest() {
            @Override
            public void onPlayStatusChanged(String status) {
                PlaybackNotifierTest.this.hear("once " + status);
                notifier.removeListener(this);
            }
        });
        notifier.addListener(this);
        // The removed instance must hear nothing, which the last assertion checks through its own
        // list.
        notifier.addListener(gone);
        notifier.removeListener(gone);

        Thread worker = new Thread(() -> notifier.setPlayerStatus("paused"));
        worker.start();
        worker.join();
        // After the worker has finished, nothing has been heard yet: the status waits on the main
        // looper until it is idled.
        assertEquals(0, heard.size());
        shadowOf(Looper.getMainLooper()).idle();
        // The arguments are total then position. The listener gets them the other way round, so
        // 180000 and 4000 are heard as "4000/180000".
        notifier.updateProgress(180000, 4000);
        // These calls come from the main thread and are heard without further idling, as the final
        // list shows.
        notifier.notifyMusicChanged(new Music("1", "Song", "", "", "", ""));

        assertEquals(List.of("once paused", "paused", "4000/180000", "Song"), heard);
        assertEquals(0, gone.heard.size());
    }
}
