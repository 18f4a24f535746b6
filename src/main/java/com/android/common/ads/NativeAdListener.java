/*
 * Event hooks for a native ad, one per step of its life from loading or failing to impression,
 * click and close.
 */
package com.android.common.ads;

/**
 * All callbacks default to no-ops, so subclasses override only the events they need.
 */
public abstract class NativeAdListener {
    public void onAdLoaded() {

    }

    public void onAdOpened() {

    }

    public void onAdFailedToLoad(int errorCode) {

    }

    public void onAdClosed() {

    }

    public void onAdImpression() {

    }

    public void onAdClicked() {

    }

    public void onAdLeftApplication() {

    }
}
