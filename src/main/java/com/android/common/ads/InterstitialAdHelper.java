/*
 * Keeps one interstitial in a static field, loads it, shows it when ready and, with autoReload,
 * loads it again 15 seconds after it is closed or fails to load. loadInterstitial creates the ad
 * only when none exists; loadInterstitialAd attaches a listener once and sends the request.
 * scheduleReload keeps a single delayed task on the shared handler, and release removes that task
 * and drops the ad so that the next load builds a new one.
 */
package com.android.common.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.common.MainHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.android.common.log.Logger;

final class InterstitialAdHelper {
    /**
     * Public and static, so one interstitial is shared across the app; it is null before the first
     * loadInterstitial and after release.
     */
    public static PublisherInterstitialAd interstitialAd = null;
    private static RefreshTask refreshTask = null;

    public static void loadInterstitial(@NonNull final Context context, final String adUnitId, final boolean autoReload, final InterstitialListener listener) {
        // When the ad already exists, its unit id is not changed, and because the listener below
        // is set only once, a later call's listener and autoReload are not used.
        if (interstitialAd == null) {
            interstitialAd = new PublisherInterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
        }
        loadInterstitialAd(context, adUnitId, autoReload, listener);
    }

    private static void loadInterstitialAd(@NonNull final Context context, final String adUnitId, final boolean autoReload, final InterstitialListener listener) {
        try {
            if (interstitialAd.getAdListener() == null) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Reload follows a close, not a successful load, so a loaded ad waits
                        // until it is shown, and closing it queues the next one.
                        if (autoReload) {
                            scheduleReload(context, adUnitId, autoReload, listener);
                        }
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (autoReload) {
                            scheduleReload(context, adUnitId, autoReload, listener);
                        }
                        if (listener != null) {
                            listener.onAdFailedToLoad(errorCode);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                    }
                });
            }
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Logger.log("load inter advert failed e=" + e.getMessage());
        }
    }

    public static void showAd() throws Exception {
        // Does nothing when no ad exists or it has not finished loading; because of the throws
        // clause, AdHelper wraps this call.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private static void scheduleReload(@NonNull final Context context, final String adUnitId, final boolean autoReload, final InterstitialListener listener) {
        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
            refreshTask = null;
        }
        refreshTask = new RefreshTask() {
            @Override
            public void run() {
                loadInterstitialAd(context, adUnitId, autoReload, listener);
            }
        };
        // The delay is 15000 ms, so a failed or closed ad is requested again 15 seconds later.
        MainHandler.getHandler().postDelayed(refreshTask, 15000);
    }

    public static void release() {
        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
            refreshTask = null;
        }
        // Dropping the reference makes the next loadInterstitial create a fresh ad with a new
        // listener.
        interstitialAd = null;
    }
}
