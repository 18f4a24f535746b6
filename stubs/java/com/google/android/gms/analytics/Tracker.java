// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics SDK, not served by any
// registry here): keeps the options it is given and sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {

    private final String trackingId;
    private boolean advertisingIdCollection = false;
    private boolean autoActivityTracking = false;
    private boolean exceptionReporting = false;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }
}
