// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served by any
// registry here): start-up accepts the call and contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
