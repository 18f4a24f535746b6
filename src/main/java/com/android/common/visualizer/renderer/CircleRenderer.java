/*
 * computeLines places every waveform sample on a ring and joins each point to the next, the last
 * one back to the first. onRender draws these segments in one drawLines call; only the waveform is
 * read and the FFT is ignored.
 */
package com.android.common.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform bent into a closed ring around the middle: each sample moves its point in or out
 * from the ring's radius.
 */
public class CircleRenderer extends Renderer {

    public CircleRenderer(Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        // Fewer than two samples can't form a segment between distinct points, so nothing is
        // drawn.
        if (waveform == null || waveform.length < 2) return;
        canvas.drawLines(computeLines(waveform, rect), paint);
    }

    /**
     * One line (x0, y0, x1, y1) from each sample's point to the next, the last back to the first.
     * Sample i sits at angle i/n of the turn from the top, at 0.3 of the shorter side from the
     * centre, plus up to half that again outwards or inwards with its amplitude.
     */
    float[] computeLines(byte[] waveform, Rect rect) {
        int count = waveform.length;
        // The ring scales with the shorter side, so it always fits inside the rect, even at the
        // outward extreme of 0.45 of that side.
        float base = Math.min(rect.width(), rect.height()) * 0.3f;
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            // Example: in a 200 by 300 rect base is 60. Amplitude 1 puts the point 90 from the
            // centre, -1 puts it at 30, and silence leaves it on the ring at 60.
            float radius = base + amplitude(waveform[i]) * base * 0.5f;
            points[i * 2] = rect.exactCenterX() + (float) Math.cos(angle) * radius;
            points[i * 2 + 1] = rect.exactCenterY() + (float) Math.sin(angle) * radius;
        }

        float[] lines = new float[count * 4];
        for (int i = 0; i < count; i++) {
            // The modulo wraps the last index to 0, closing the ring, so n samples give n
            // segments.
            int next = (i + 1) % count;
            lines[i * 4] = points[i * 2];
            lines[i * 4 + 1] = points[i * 2 + 1];
            lines[i * 4 + 2] = points[next * 2];
            lines[i * 4 + 3] = points[next * 2 + 1];
        }
        return lines;
    }
}
