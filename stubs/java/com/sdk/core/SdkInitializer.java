// Stand-in for com.sdk.core.SdkInitializer (a third-party start-up SDK, not served by any registry
// here): accepts the start-up call and does nothing else.
package com.sdk.core;

import android.content.Context;

public final class SdkInitializer {

    private static boolean initialized = false;

    public static void init(Context context) {
        initialized = true;
    }
}
