/*
 * computePoints picks samples from the waveform and places them across the rect. onRender joins
 * the points into one Path, reset and reused every frame, and strokes it. divisions must be at
 * least 1, since it divides.
 */
package com.android.common.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The waveform as one line across the width, taking every divisions-th sample; silence runs along
 * the middle.
 */
public class WaveRenderer extends Renderer {

    private int divisions;
    private Path path = new Path();

    public WaveRenderer(int divisions, Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
        this.divisions = divisions;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (waveform == null) return;
        float[] points = computePoints(waveform, rect);
        // Fewer than two points make no line.
        if (points.length < 4) return;

        path.reset();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Points (x, y) of the line: samples 0, divisions, 2 * divisions... spread evenly from the left
     * to the right edge, each raised (or lowered) from the middle by its amplitude times half the
     * height.
     */
    float[] computePoints(byte[] waveform, Rect rect) {
        // Rounding up takes every sample index that is a multiple of divisions: 1024 samples with
        // divisions 10 give 103 points, samples 0 to 1020.
        int count = (waveform.length + divisions - 1) / divisions;
        float[] points = new float[count * 2];
        for (int j = 0; j < count; j++) {
            // With count - 1 gaps the last point lands on the right edge; a single point sits at
            // the left edge.
            points[j * 2] = count > 1 ? rect.left + rect.width() * (float) j / (count - 1) : rect.left;
            // Example: height 200 and centre 100 put amplitude 0.5 at y 50, above the middle.
            points[j * 2 + 1] = rect.exactCenterY() - amplitude(waveform[j * divisions]) * rect.height() / 2f;
        }
        return points;
    }
}
