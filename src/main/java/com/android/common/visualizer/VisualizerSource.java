/*
 * Holds one Visualizer at a time, tied to one session id. Views register once through addView, and
 * every capture then runs through captureListener to each of them. attach and release are the only
 * paths that create or free the Visualizer, and audioSessionId is -1 whenever none is held.
 */
package com.android.common.visualizer;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the waveform and FFT of one audio session through a Visualizer and hands every capture
 * to the linked views. attach for another session replaces the capture; release frees it.
 */
public class VisualizerSource {

    // Used when the platform reports no capture size range or capture rate.
    private static final int DEFAULT_CAPTURE_SIZE = 1024;
    private static final int DEFAULT_CAPTURE_RATE = 20000;

    private Visualizer visualizer = null;
    private int audioSessionId = -1;
    private List<VisualizerView> views = new ArrayList<>();

    private Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            for (VisualizerView view : views) {
                view.updateWaveform(waveform);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            for (VisualizerView view : views) {
                view.updateFft(fft);
            }
        }
    };

    /**
     * The contains check keeps a view linked twice from getting each capture twice; views are only
     * ever added.
     */
    void addView(VisualizerView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * Starts capturing the session. The same session keeps its capture running; another session
     * releases the old capture first.
     */
    public void attach(int audioSessionId) {
        // The same session with a live Visualizer is only re-enabled, so its capture size and
        // listener stay as they were set.
        if (visualizer != null && this.audioSessionId == audioSessionId) {
            visualizer.setEnabled(true);
            return;
        }
        // Any other session, or none yet, frees the old Visualizer first, since only one is kept.
        release();

        try {
            visualizer = new Visualizer(audioSessionId);
            int[] range = Visualizer.getCaptureSizeRange();
            // range[1] is the largest capture size the platform allows. The size is set before
            // setEnabled(true) because Visualizer rejects size changes while enabled.
            visualizer.setCaptureSize(range != null ? range[1] : DEFAULT_CAPTURE_SIZE);
            int rate = Visualizer.getMaxCaptureRate();
            // rate is in milliHertz: half the maximum is enough for drawing.
            visualizer.setDataCaptureListener(captureListener, rate > 0 ? rate / 2 : DEFAULT_CAPTURE_RATE, true, true);
            visualizer.setEnabled(true);
            // The id is stored only once every step has succeeded, so a failed attach leaves -1.
            this.audioSessionId = audioSessionId;
        } catch (RuntimeException e) {
            // The engine refuses the session (or the record permission is missing): no capture.
            e.printStackTrace();
            // release here frees a Visualizer that was built before a later step threw.
            release();
        }
    }

    public void release() {
        if (visualizer != null) {
            // Capture is switched off before the object is freed. Resetting the id means the next
            // attach builds a new Visualizer, even for the same session.
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        audioSessionId = -1;
    }
}
