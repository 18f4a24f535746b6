/*
 * Gets divisions band magnitudes from bandMagnitudes, as the straight bars do. computeLines then
 * turns each one into a segment from the circle outward along its angle, and onRender draws them
 * in one drawLines call.
 */
package com.android.common.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bars of the FFT magnitudes standing out from a circle in the middle, lowest frequencies from
 * the top, going clockwise.
 */
public class CircleBarRenderer extends Renderer {

    private int divisions;

    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(paint, cycleColor);
        this.divisions = divisions;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (fft == null) return;
        canvas.drawLines(computeLines(fft, rect), paint);
    }

    /**
     * One line (x0, y0, x1, y1) per bar. The circle's radius is a quarter of the shorter side;
     * a bar at full magnitude reaches the edge, another quarter out.
     */
    float[] computeLines(byte[] fft, Rect rect) {
        float[] bands = bandMagnitudes(fft, divisions);
        float[] lines = new float[divisions * 4];
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        for (int i = 0; i < divisions; i++) {
            // Bar 0 sits at -π/2, straight up because canvas y grows downward, and angles then
            // increase clockwise. With 4 divisions the bars point up, right, down and left.
            double angle = 2 * Math.PI * i / divisions - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // The length is measured from the centre, so the visible bar is bands[i] * radius
            // long.
            float length = radius + bands[i] * radius;
            lines[i * 4] = rect.exactCenterX() + cos * radius;
            lines[i * 4 + 1] = rect.exactCenterY() + sin * radius;
            lines[i * 4 + 2] = rect.exactCenterX() + cos * length;
            // Example: in a 400 by 200 rect the radius is 50 around (200, 100), so bar 0 at full
            // magnitude runs from (200, 50) to (200, 0).
            lines[i * 4 + 3] = rect.exactCenterY() + sin * length;
        }
        return lines;
    }
}
