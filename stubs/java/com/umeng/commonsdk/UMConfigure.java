// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics SDK, not served by any registry
// here): accepts the start-up call and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized = false;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
