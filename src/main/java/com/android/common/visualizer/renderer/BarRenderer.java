/*
 * computeLines reduces the FFT to divisions band magnitudes through Renderer.bandMagnitudes and
 * turns them into one segment per bar. onRender draws all the segments in a single drawLines call.
 */
package com.android.common.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Vertical bars of the FFT magnitudes, standing on the bottom edge, lowest frequencies on the
 * left. The dash intervals and phase cut each bar into segments.
 */
public class BarRenderer extends Renderer {

    private int divisions;

    public BarRenderer(int divisions, Paint paint, boolean cycleColor, float[] intervals, float phase) {
        super(paint, cycleColor);
        this.divisions = divisions;
        // The effect is set on the Paint passed in, so it also applies anywhere else that Paint is
        // used.
        paint.setPathEffect(new DashPathEffect(intervals, phase));
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        // Before the first FFT arrives, nothing is drawn.
        if (fft == null) return;
        canvas.drawLines(computeLines(fft, rect), paint);
    }

    /**
     * One line (x0, y0, x1, y1) per bar: bar i stands in the middle of the i-th of divisions equal
     * columns, from the bottom up to its magnitude's share of the height.
     */
    float[] computeLines(byte[] fft, Rect rect) {
        float[] bands = bandMagnitudes(fft, divisions);
        float[] lines = new float[divisions * 4];
        for (int i = 0; i < divisions; i++) {
            // Example: left 0, width 100 and divisions 4 give x = 12.5, 37.5, 62.5 and 87.5.
            float x = rect.left + rect.width() * (i + 0.5f) / divisions;
            lines[i * 4] = x;
            lines[i * 4 + 1] = rect.bottom;
            lines[i * 4 + 2] = x;
            // With bottom 200 and height 200, magnitude 0.5 ends the bar at y 100; magnitude 0
            // gives a zero-length line.
            lines[i * 4 + 3] = rect.bottom - bands[i] * rect.height();
        }
        return lines;
    }
}
