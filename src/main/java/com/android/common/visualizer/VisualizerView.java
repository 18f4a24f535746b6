/*
 * Receives waveform and FFT arrays from its source through updateWaveform and updateFft and keeps
 * only the latest of each. On draw it passes both, with its full bounds, to each renderer in the
 * order added, so later renderers paint on top.
 */
package com.android.common.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.common.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest capture of a linked VisualizerSource with its renderers over its whole area.
 * It draws nothing while setShouldDraw(false), so only the page on screen does the work.
 */
public class VisualizerView extends View {

    private byte[] waveform = null;
    private byte[] fft = null;
    private boolean shouldDraw = false;
    private Rect rect = new Rect();
    private List<Renderer> renderers = new ArrayList<>();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registration is one-way: nothing here unlinks the view.
     */
    public void link(VisualizerSource source) {
        source.addView(this);
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void setShouldDraw(boolean shouldDraw) {
        this.shouldDraw = shouldDraw;
        // Invalidating on either change redraws at once: turning drawing off clears the renderers'
        // output, and turning it on draws the stored captures.
        invalidate();
    }

    void updateWaveform(byte[] waveform) {
        // The array is stored even while drawing is off, so turning drawing back on shows the
        // latest capture straight away.
        this.waveform = waveform;
        if (shouldDraw) {
            invalidate();
        }
    }

    void updateFft(byte[] fft) {
        this.fft = fft;
        if (shouldDraw) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shouldDraw) return;

        // One Rect is reused for every frame instead of being allocated in onDraw.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, fft, rect);
        }
    }
}
