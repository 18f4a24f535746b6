/*
 * Drives a VisualizerSource linked to a VisualizerView through Robolectric's shadow Visualizer. A
 * renderer added to the view stores the waveform it last drew in seen. captureOf can therefore
 * feed a known waveform, trigger a capture, draw, and tell which Visualizer delivered it. The test
 * attaches sessions 5, 5 and 6 and then releases, checking when the Visualizer object is kept,
 * replaced and freed.
 */
package com.android.common.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;

import com.android.common.visualizer.renderer.Renderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisualizerSourceTest {

    /**
     * Written by the renderer on each draw; null until the first draw reaches it.
     */
    private byte[] seen;

    @Test
    public void sameSessionKeepsItsCaptureAnotherReplacesItAndReleaseFreesIt() {
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication(), null);
        view.addRenderer(new Renderer(new Paint(), false) {
            @Override
            protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
                seen = waveform;
            }
        });
        view.setShouldDraw(true);
        VisualizerSource source = new VisualizerSource();
        view.link(source);

        source.attach(5);
        Visualizer first = ReflectionHelpers.getField(source, "visualizer");
        assertEquals(1, captureOf(first, view, (byte) 1));
        // A second attach to the same session must keep the same Visualizer and leave it enabled.
        source.attach(5);
        assertSame(first, ReflectionHelpers.getField(source, "visualizer"));
        assertTrue(first.getEnabled());

        // A new session gets a new Visualizer, and the old one must be released.
        source.attach(6);
        Visualizer second = ReflectionHelpers.getField(source, "visualizer");
        assertNotSame(first, second);
        assertReleased(first);
        assertEquals(2, captureOf(second, view, (byte) 2));

        source.release();
        assertReleased(second);
    }

    /** Feeds the visualizer a waveform of value and returns the first sample the view draws. */
    private byte captureOf(Visualizer visualizer, VisualizerView view, final byte value) {
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                java.util.Arrays.fill(waveform, value);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        // Drawing runs the renderers, which copy the captured waveform into seen. seen[0] equals
        // value only if this Visualizer's capture reached the view.
        view.draw(new Canvas());
        return seen[0];
    }

    /** A released Visualizer has no state left to read. */
    private static void assertReleased(Visualizer visualizer) {
        try {
            // getEnabled on a released Visualizer throws IllegalStateException; reaching fail
            // means it was still live.
            visualizer.getEnabled();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
