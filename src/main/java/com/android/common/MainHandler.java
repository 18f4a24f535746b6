/*
 * Hands out one lazily built Handler bound to the main looper, so posted work runs on the UI
 * thread whichever thread posts it.
 */
package com.android.common;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper that shared code posts its delayed work to.
 */
public final class MainHandler extends Handler {

    private static MainHandler instance = null;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Because the method is synchronized, two first calls from different threads still build a
     * single instance.
     */
    public static synchronized MainHandler getHandler() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
