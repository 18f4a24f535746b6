/*
 * Banner event callbacks; subclasses must handle the loaded view, and the other events default to
 * no-ops.
 */
package com.android.common.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public abstract class BannerListener {
    public abstract void onAdLoaded(PublisherAdView publisherAdView);

    public void onAdOpened() {

    }

    public void onAdFailedToLoad(int errorCode) {

    }

    public void onAdClosed() {

    }
}
