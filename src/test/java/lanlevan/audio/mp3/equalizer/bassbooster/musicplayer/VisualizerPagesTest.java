/*
 * Checks the main screen's four visualizer pages, the arrows that page between them, and the
 * flash's sweep, while one track plays. Setup resets the app's singletons, indexes one song,
 * builds MainActivity, runs its services and plays the song through PlayerManager. The tests reach
 * the private page list and the Visualizer by reflection, and feed captures through Robolectric's
 * ShadowVisualizer. They record what a page draws by passing it a Canvas that only collects
 * drawLines arrays and path points.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.android.common.view.FlashLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's visualizer pages, their arrows and the flash, with a track playing. */
@RunWith(RobolectricTestRunner.class)
public class VisualizerPagesTest {

    /**
     * The controller is kept so close() can take the same activity down after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void playTrack() {
        // Resetting first keeps a playlist or player left by an earlier test out of this one.
        Host.resetApp();
        Host.installMediaIndex();
        String path = Host.addSong("Music/Morning", "Blue Sky", "Ana Lake", "Morning", 1, 185000);
        Host.playableMedia(185000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Services started during setup must exist before playAt, since playback runs through
        // them.
        Host.runStartedServices();
        ArrayList<Music> list = new ArrayList<>();
        list.add(new Music("1", "Blue Sky", "Ana Lake", path, "Morning", null));
        PlayerManager.getInstance().setPlaylist(list);
        PlayerManager.getInstance().playAt(0);
        // Idling lets the play request's posted work finish before any test starts.
        idle();
    }

    @After
    public void close() {
        // The lifecycle is taken down fully, so the activity's player and visualizer hooks do not
        // outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void onScreenPageDrawsEachCaptureAndOffScreenPagesDoNot() {
        // The list holds the four pages in pager order; page 1 is only used here as the page where
        // none of the three watched pages draws.
        List<View> pages = ReflectionHelpers.getField(main, "visualizerViews");
        View bar = pages.get(0), glow = pages.get(2), wave = pages.get(3);
        View right = main.findViewById(R.id.button_right);

        // A: silent waveform, only the lowest bin loud. B: loud waveform, only the highest bin.
        capture(128, 1);
        float[] barA = drawn(bar).get(0);
        // With one loud FFT pair, only one bar stands: bin 1 raises bar 0 and bin 511 raises bar
        // 15, so the bar page draws at least 16 bars, lowest bin first.
        assertTrue(raised(barA, 0) && !raised(barA, 15));
        // Pages not on screen draw nothing, even right after a capture.
        assertTrue(drawn(glow).isEmpty() && drawn(wave).isEmpty());
        capture(255, 511);
        float[] barB = drawn(bar).get(0);
        assertTrue(!raised(barB, 0) && raised(barB, 15));

        // The first right click moves to page 1, where none of the watched pages draws.
        right.performClick();
        assertTrue(drawn(bar).isEmpty() && drawn(glow).isEmpty() && drawn(wave).isEmpty());

        // The second click shows page 2, the glow page, so only it should react to the captures
        // that follow.
        right.performClick();
        assertTrue(drawn(bar).isEmpty() && drawn(wave).isEmpty());
        // The invalidation flags are cleared so the next assertions see only what this capture
        // caused.
        shadowOf(glow).clearWasInvalidated();
        shadowOf(bar).clearWasInvalidated();
        capture(128, 1);
        assertTrue(shadowOf(glow).wasInvalidated());
        assertFalse(shadowOf(bar).wasInvalidated());
        List<float[]> glowA = drawn(glow);
        capture(255, 511);
        List<float[]> glowB = drawn(glow);
        // the ring (first) grows with the waveform; bar 0 of the 32 (second) stands only in A
        assertTrue(glowB.get(0)[1] < glowA.get(0)[1]);
        assertTrue(raised(glowA.get(1), 0) && !raised(glowB.get(1), 0));

        // The third click shows page 3, the wave page.
        right.performClick();
        assertTrue(drawn(bar).isEmpty() && drawn(glow).isEmpty());
        capture(128, 1);
        float[] waveA = drawn(wave).get(0);
        capture(255, 511);
        float[] waveB = drawn(wave).get(0);
        assertTrue(waveA.length > 2);
        // Each y sits at index 2, 5, 8 and so on. A flat 128 waveform draws at half the height,
        // and a full 255 waveform draws within one pixel of the top.
        for (int i = 2; i < waveA.length; i += 3) {
            assertEquals(wave.getHeight() / 2f, waveA[i], 0.01f);
            assertTrue(waveB[i] < 1f);
        }
    }

    @Test
    public void arrowsWrapBetweenTheFourPages() {
        ViewPager pager = main.findViewById(R.id.viewPager);
        View left = main.findViewById(R.id.button_left);
        View right = main.findViewById(R.id.button_right);
        long now = SystemClock.uptimeMillis();
        // A touch on the pager is what brings the arrows up; the visibility check right after
        // proves it.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, right.getVisibility());

        // From page 0, right steps to 1, 2 and 3, then wraps to 0; left from 0 then wraps to 3 and
        // steps back to 2.
        for (int expected : new int[]{1, 2, 3, 0}) {
            right.performClick();
            assertEquals(expected, pager.getCurrentItem());
        }
        left.performClick();
        assertEquals(3, pager.getCurrentItem());
        left.performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void flashSweepsBetweenStartAndStop() {
        FlashLayout flash = main.findViewById(R.id.flashLayout);
        // While stopped, the flash draws no shaded band, so flashBand reads NaN.
        controller.pause().stop();
        assertTrue(Float.isNaN(flashBand(flash)));

        // frames only as the clock is moved, so the sweep can be watched
        ShadowChoreographer.setPaused(true);
        // Restarting starts the sweep with the choreographer paused, so frames come only as
        // idleFor advances the clock.
        controller.restart().start().resume();
        float first = flashBand(flash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        float later = flashBand(flash);
        assertTrue(later > first);
        // After 2.5 s more, the band lies left of where it was at 1 s, so the sweep has come back
        // rather than only moving right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(flashBand(flash) < later);

        // Stopping again removes the band.
        controller.pause().stop();
        assertTrue(Float.isNaN(flashBand(flash)));
    }

    /** Feeds the playing session's Visualizer one capture: every waveform byte, one loud FFT bin. */
    private void capture(final int sample, final int loudBin) {
        Object source = ReflectionHelpers.getField(main, "visualizerData");
        Visualizer visualizer = ReflectionHelpers.getField(source, "visualizer");
        // The source replaces any earlier one, so each call's bytes fully define the next capture.
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Waveform bytes are unsigned 8-bit samples, so 128 is the middle line and 255 is
                // the top.
                java.util.Arrays.fill(waveform, (byte) sample);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                java.util.Arrays.fill(fft, (byte) 0);
                // Bin k's real and imaginary parts sit at 2k and 2k+1. For bin 511 these are bytes
                // 1022 and 1023, so the capture holds at least 1024 bytes.
                fft[2 * loudBin] = 127;
                fft[2 * loudBin + 1] = 127;
                return Visualizer.SUCCESS;
            }
        });
        // The capture is fired at once, and idling then runs whatever it queued on the main
        // thread, such as redraws.
        shadowOf(visualizer).triggerDataCapture();
        idle();
    }

    /** What the page draws now: each drawLines array, or a path's points (fraction, x, y). */
    private static List<float[]> drawn(View page) {
        // Only drawLines and drawPath are recorded; every other drawing call falls through to the
        // plain Canvas and is ignored.
        final List<float[]> shapes = new ArrayList<>();
        page.draw(new Canvas() {
            @Override
            public void drawLines(float[] points, Paint paint) {
                // The array is cloned so a page reusing its buffer cannot change what was
                // recorded.
                shapes.add(points.clone());
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                // approximate(0.5f) flattens the path into (fraction, x, y) triples, accurate to
                // half a pixel.
                shapes.add(path.approximate(0.5f));
            }
        });
        return shapes;
    }

    /** Whether bar i of lines (x0, y0, x1, y1 each) has any length. */
    private static boolean raised(float[] lines, int i) {
        // Bar i is floats 4i to 4i+3, so bar 15 is floats 60 to 63. A bar counts as raised when
        // its line is longer than one pixel.
        return Math.hypot(lines[i * 4 + 2] - lines[i * 4], lines[i * 4 + 3] - lines[i * 4 + 1]) > 1;
    }

    /** Left edge of the light band the flash draws now, or NaN when it draws none. */
    private static float flashBand(FlashLayout flash) {
        // A one-slot array lets the anonymous Canvas write the result; if several shaded rects are
        // drawn, the last one's left edge wins.
        final float[] left = {Float.NaN};
        flash.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                // Only rects with a shader count as the light band; plain fills are ignored.
                if (paint.getShader() != null) {
                    left[0] = l;
                }
            }
        });
        return left[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
