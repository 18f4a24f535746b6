// Stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd (Google Mobile Ads
// SDK, not served by any registry here): a full-screen ad. No request ever fills: each load
// reports onAdFailedToLoad with PublisherAdRequest.ERROR_CODE_NO_FILL on the main looper, so the
// ad is never loaded and show() does nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private final Context context;
    private String adUnitId = null;
    private AdListener adListener = null;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        PublisherAdRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty, where the SDK shows a loaded ad full screen.
     */
    public void show() {
    }
}
