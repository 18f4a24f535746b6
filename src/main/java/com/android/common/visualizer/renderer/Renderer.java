/*
 * Subclasses implement onRender; render first steps the paint colour when asked to. The static
 * helpers turn raw Visualizer bytes into numbers the renderers draw from: amplitude for waveform
 * samples, and magnitude and bandMagnitudes for FFT bins.
 */
package com.android.common.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one capture with the Paint it is given. With cycleColor the paint's colour moves a step
 * around the colour wheel on every frame; its alpha stays.
 */
public abstract class Renderer {

    // 10 * log10(128^2 + 128^2), the loudest bin
    private static final double MAX_DB = 10 * Math.log10(2 * 128 * 128);

    protected Paint paint;
    private boolean cycleColor;
    /**
     * Phase of the colour cycle. Each render call adds 0.03, so a full turn of the wheel takes
     * about 210 calls.
     */
    private float colorCounter = 0;

    protected Renderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    /**
     * Either capture may be null before the first one arrives; each renderer draws only from the
     * one it needs.
     */
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (cycleColor) {
            cycleColor();
        }
        onRender(canvas, waveform, fft, rect);
    }

    protected abstract void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

    private void cycleColor() {
        // Offsets of 0, 2 and 4 radians stagger the channels around the wheel, and 127.5 * (sin +
        // 1) spans 0 to 255. At counter 0 this gives red 127, green 243 and blue 31.
        int red = (int) Math.floor(127.5 * (Math.sin(colorCounter) + 1));
        int green = (int) Math.floor(127.5 * (Math.sin(colorCounter + 2) + 1));
        int blue = (int) Math.floor(127.5 * (Math.sin(colorCounter + 4) + 1));
        paint.setColor(Color.argb(paint.getAlpha(), red, green, blue));
        colorCounter += 0.03f;
    }

    /**
     * A waveform byte is an unsigned 8-bit sample with 128 as silence: this gives -1..1.
     */
    static float amplitude(byte sample) {
        // Masking with 0xFF reads the signed byte as 0 to 255: 128 gives 0, 255 gives 127/128, and
        // 0 gives -1.
        return ((sample & 0xFF) - 128) / 128f;
    }

    /**
     * Magnitude of FFT bin k (1 .. n/2 - 1) as a share 0..1 of the loudest possible, on a decibel
     * scale. Bytes 2k and 2k+1 hold the real and imaginary parts.
     */
    static float magnitude(byte[] fft, int k) {
        // FFT bytes are read signed, from -128 to 127, unlike waveform samples.
        float real = fft[2 * k];
        float imaginary = fft[2 * k + 1];
        float power = real * real + imaginary * imaginary;
        // The cutoff keeps log10 away from zero power; power 1 would give 0 dB anyway. Example:
        // real 10 and imaginary 0 give power 100, which is 20 dB, about 20 / 45.15 = 0.44.
        if (power <= 1) return 0;
        return (float) Math.min(1, 10 * Math.log10(power) / MAX_DB);
    }

    /**
     * Splits bins 1 .. n/2 - 1 into count equal groups, from low to high frequencies, and gives
     * each group the magnitude of its loudest bin.
     */
    static float[] bandMagnitudes(byte[] fft, int count) {
        float[] bands = new float[count];
        // Bytes 0 and 1 are left out, so bins counts bins 1 to n/2 - 1. An array shorter than 4
        // bytes leaves every band at 0.
        int bins = fft.length / 2 - 1;
        for (int i = 0; i < count && bins > 0; i++) {
            int from = 1 + i * bins / count;
            // Example: 1024 bytes give 511 bins; with count 64, band 0 takes bins 1 to 7 and band
            // 63 takes bins 504 to 511. The from + 1 floor gives every band at least one bin when
            // count exceeds bins, so neighbouring bands may share a bin.
            int to = Math.max(from + 1, 1 + (i + 1) * bins / count);
            // k <= bins keeps that floor from reading past the last bin.
            for (int k = from; k < to && k <= bins; k++) {
                bands[i] = Math.max(bands[i], magnitude(fft, k));
            }
        }
        return bands;
    }
}
