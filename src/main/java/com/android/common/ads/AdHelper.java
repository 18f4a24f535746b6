/*
 * Public entry point for banner, interstitial and native ads: each method forwards to the
 * package-private helper for that format and supplies that format's unit id constant. The banner
 * and interstitial helpers keep their reload state in static fields, so destroyBanner and
 * releaseInterstitial stop the timed reloads that loadBanner and loadInterstitial start when
 * autoRefresh or autoReload is set.
 */
package com.android.common.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdHelper {
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";

    public static void loadBanner(@NonNull Context context, @NonNull PublisherAdView adView, boolean autoRefresh, ViewGroup container, BannerListener listener) {
        BannerAdHelper.loadBanner(context, adView, BANNER_AD_UNIT_ID, autoRefresh, container, listener);
    }

    /**
     * Only cancels the pending refresh and blocks new ones; the banner view itself is left to the
     * caller.
     */
    public static void destroyBanner() {
        BannerAdHelper.cancelRefresh();
    }

    public static void loadInterstitial(@NonNull Context context, boolean autoReload, InterstitialListener listener) {
        InterstitialAdHelper.loadInterstitial(context, INTERSTITIAL_AD_UNIT_ID, autoReload, listener);
    }

    /**
     * Any exception from the show call is printed and swallowed, so callers never see a failure;
     * nothing is shown until an ad has finished loading.
     */
    public static void showInterstitial() {
        try {
            InterstitialAdHelper.showAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseInterstitial() {
        InterstitialAdHelper.release();
    }

    public static void loadNativeAd(@NonNull Context context, @NonNull int layoutId, @NonNull ViewGroup container, NativeAdListener listener) {
        NativeAdHelper.loadNativeAd(context, layoutId, NATIVE_AD_UNIT_ID, container, listener);
    }
}
