// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics SDK, not served
// by any registry here): accepts its set-up calls and sends nothing.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance = null;

    private boolean autoActivityReports = false;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReports = true;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
