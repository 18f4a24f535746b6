// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads SDK,
// not served by any registry here): an ad request with no targeting.
package com.google.android.gms.ads.doubleclick;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdRequest {

    /** The error code a load reports when no ad is there to fill it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    /** The stand-in's answer to every load: no fill, told to the listener on the main looper. */
    public static void reportNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
