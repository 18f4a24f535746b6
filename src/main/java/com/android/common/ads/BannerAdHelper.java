/*
 * Loads banner ads and, when asked, reloads the same view 45 seconds after each load or failure.
 * loadBanner clears the cancel flag and creates a view if none is given. loadBannerAd attaches a
 * listener once per view, moves the view into the container on success and forwards events.
 * scheduleRefresh posts a single delayed reload on the shared handler, and cancelRefresh removes
 * it. The static task and flag are shared by every banner.
 */
package com.android.common.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.android.common.MainHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

final class BannerAdHelper {
    /**
     * The one pending reload shared by all banners; null when nothing is queued.
     */
    private static RefreshTask refreshTask = null;
    private static boolean refreshCancelled = false;

    public static void loadBanner(final Context context, PublisherAdView adView, final String adUnitId, final boolean autoRefresh, final ViewGroup container, final BannerListener listener) {
        // Reset here so that a banner loaded after cancelRefresh can schedule refreshes again.
        refreshCancelled = false;
        // A created view gets the standard banner size and the unit id; a view that is passed in
        // keeps whatever size and unit it already has.
        if (adView == null) {
            adView = new PublisherAdView(context);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);
        }
        loadBannerAd(adView, adUnitId, autoRefresh, container, listener);
    }

    private static void loadBannerAd(final PublisherAdView adView, final String adUnitId, final boolean autoRefresh, final ViewGroup container, final BannerListener listener) {
        try {
            // The listener is set only on the first load of a view, so refresh loads reuse it
            // along with the values it captured; a view that already has a listener from elsewhere
            // gets no callbacks from this helper.
            if (adView.getAdListener() == null) {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (container != null) {
                            // The view must leave its old parent before addView, which throws for
                            // a child that already has one; the old parent keeps its other
                            // children.
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            // Clearing the container keeps exactly one banner in it; after a
                            // refresh, the same view is added back.
                            container.removeAllViews();
                            container.addView(adView);
                        }
                        if (autoRefresh) {
                            scheduleRefresh(adView, adUnitId, container, autoRefresh, listener);
                        }
                        if (listener != null) {
                            listener.onAdLoaded(adView);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Failures also reschedule, so retries continue every 45 seconds until
                        // cancelRefresh is called.
                        if (autoRefresh) {
                            scheduleRefresh(adView, adUnitId, container, autoRefresh, listener);
                        }
                        if (listener != null) {
                            listener.onAdFailedToLoad(errorCode);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });
            }
            // A new request is built on every load, refresh loads included.
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static void scheduleRefresh(final PublisherAdView adView, final String adUnitId, final ViewGroup container, final boolean autoRefresh, final BannerListener listener) {
        // Removing the old task first keeps one refresh queued; a schedule from another banner
        // replaces it. A load that answers after cancelRefresh queues nothing.
        if (refreshCancelled) {
            return;
        }
        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
            refreshTask = null;
        }
        refreshTask = new RefreshTask() {
            @Override
            public void run() {
                loadBannerAd(adView, adUnitId, autoRefresh, container, listener);
            }
        };
        // The delay is 45000 ms, so the reload runs 45 seconds after the load or failure that
        // scheduled it.
        MainHandler.getHandler().postDelayed(refreshTask, 45000);
    }

    public static void cancelRefresh() {
        // Set before the task is removed so that loads already in flight cannot queue a new one;
        // it stays set until the next loadBanner.
        refreshCancelled = true;
        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

}
