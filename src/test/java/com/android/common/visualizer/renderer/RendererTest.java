/*
 * Checks the coordinates each visualizer renderer computes for a fixed 200 x 100 rect from small
 * hand-made captures. It also checks colour cycling and drawing before any capture. Expected
 * values are worked out by hand from the rect's centre (100, 50) and the decibel shares in FULL
 * and DB20.
 */
package com.android.common.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** How each renderer maps a capture onto a 200 x 100 area. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private final Rect rect = new Rect(0, 0, 200, 100);

    /**
     * 8 bins in 4 groups of 2: group 0 holds a full bin and a 20 dB bin, group 1 a 20 dB bin with
     * a negative part, group 2 a bin of power 1, group 3 nothing.
     */
    private static byte[] fft() {
        // 18 bytes: indices 0 and 1 sit before the 8 bins, which follow as real and imaginary
        // pairs from index 2.
        byte[] fft = new byte[18];
        // Bin 0 is (127, 127). Bin 1 is (10, 0), power 100, 20 dB. Bin 3 is (0, -10), also power
        // 100. Bin 4 is (1, 0), power 1, 0 dB, so its bar has no height.
        fft[2] = 127;
        fft[3] = 127;
        fft[4] = 10;
        fft[9] = -10;
        fft[10] = 1;
        return fft;
    }

    // share of the loudest bin on the decibel scale: full bin 0.9985, 20 dB 0.4429
    private static final float FULL = 0.9985f;
    private static final float DB20 = 0.4429f;

    @Test
    public void barsStandOnTheBottomAsHighAsTheLoudestBinOfTheirGroup() {
        BarRenderer bars = new BarRenderer(4, new Paint(), false, new float[]{2, 1}, 0);
        // Four bars over 200 px are 50 px apart, centred at 25, 75, 125 and 175. Each runs from y
        // = 100 up by share x 100, so group 0 reaches 100 - 0.9985 x 100, about 0.15.
        assertArrayEquals(new float[]{
                25, 100, 25, 100 - FULL * 100,
                75, 100, 75, 100 - DB20 * 100,
                125, 100, 125, 100,
                175, 100, 175, 100}, bars.computeLines(fft(), rect), 0.05f);
    }

    @Test
    public void circleBarsStandOutFromAQuarterRadiusClockwiseFromTheTop() {
        CircleBarRenderer bars = new CircleBarRenderer(new Paint(), 4, false);
        // Bars start on a ring of radius 25 around (100, 50), at the top, and go clockwise. The
        // second starts at (125, 50) and points right; each is share x 25 long.
        assertArrayEquals(new float[]{
                100, 25, 100, 25 - FULL * 25,
                125, 50, 125 + DB20 * 25, 50,
                100, 75, 100, 75,
                75, 50, 75, 50}, bars.computeLines(fft(), rect), 0.05f);
    }

    @Test
    public void circleMovesEachSampleOutOrInFromTheRingAndClosesIt() {
        // Read as unsigned, 128 is silence, 255 the loudest and 0 the lowest. They land on the
        // ring of radius 30, at 30 + 127/128 x 15 (about 44.9) outside it, and at 30 - 15 = 15.
        // The last line returns to the first point.
        byte[] waveform = {(byte) 128, (byte) 255, (byte) 128, 0};
        float loud = 30 + 127 / 128f * 15;
        assertArrayEquals(new float[]{
                100, 20, 100 + loud, 50,
                100 + loud, 50, 100, 80,
                100, 80, 85, 50,
                85, 50, 100, 20}, new CircleRenderer(new Paint(), false).computeLines(waveform, rect), 0.05f);
    }

    @Test
    public void waveTakesEveryDivisionsThSampleAcrossTheWidth() {
        byte[] waveform = new byte[13];
        waveform[0] = (byte) 128;
        waveform[6] = (byte) 192;
        waveform[12] = 64;
        // Divisions 6 picks samples 0, 6 and 12 and spreads them over x = 0, 100 and 200. y = 50 -
        // (sample - 128) / 128 x 50, so 192 gives 25 and 64 gives 75.
        assertArrayEquals(new float[]{0, 50, 100, 25, 200, 75},
                new WaveRenderer(6, new Paint(), false).computePoints(waveform, rect), 0.01f);
    }

    @Test
    public void colourCyclesOnlyWhenAskedAndKeepsItsAlpha() {
        Paint still = blue();
        Paint cycling = blue();
        byte[] waveform = new byte[12];
        new WaveRenderer(6, still, false).render(new Canvas(), waveform, null, rect);
        WaveRenderer renderer = new WaveRenderer(6, cycling, true);
        renderer.render(new Canvas(), waveform, null, rect);
        int first = cycling.getColor();
        renderer.render(new Canvas(), waveform, null, rect);

        assertEquals(blue().getColor(), still.getColor());
        // Two renders with cycling on must change the paint's colour, while the paint of the
        // non-cycling renderer keeps its colour.
        assertNotEquals(first, cycling.getColor());
        assertEquals(200, Color.alpha(cycling.getColor()));
    }

    private static Paint blue() {
        Paint paint = new Paint();
        paint.setColor(Color.argb(200, 56, 138, 252));
        // Robolectric's paint keeps its alpha apart from the colour
        paint.setAlpha(200);
        return paint;
    }

    @Test
    public void beforeTheFirstCaptureEachDrawsNothingAndDoesNotFail() {
        Paint paint = new Paint();
        // Null captures stand for no capture yet; each renderer must return without drawing or
        // throwing.
        new BarRenderer(16, paint, false, new float[]{2, 1}, 0).render(new Canvas(), null, null, rect);
        new CircleBarRenderer(paint, 32, true).render(new Canvas(), null, null, rect);
        new CircleRenderer(paint, true).render(new Canvas(), null, null, rect);
        new WaveRenderer(6, paint, false).render(new Canvas(), null, null, rect);
    }
}
