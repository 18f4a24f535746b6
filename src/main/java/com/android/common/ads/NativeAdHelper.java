/*
 * Requests one app-install native ad and renders it. The loaded ad is inflated from the caller's
 * layout, its parts are found by view tags and filled in by bindAdView, and the result replaces
 * the container's contents. Lifecycle events go to the optional listener separately from
 * rendering. Nothing is stored between calls, so each loadNativeAd builds a new loader and a new
 * request.
 */
package com.android.common.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.log.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

final class NativeAdHelper {

    public static void loadNativeAd(@NonNull final Context context, @NonNull final int layoutId, @NonNull final String adUnitId, @NonNull final ViewGroup container, final NativeAdListener listener) {
        try {
            // Only the app-install format is requested, so no other native format reaches the
            // rendering callback.
            AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    NativeAppInstallAdView adView = null;
                    try {
                        // The layout's root must be a NativeAppInstallAdView, or the cast throws
                        // into the catch below; inflating with no parent leaves the view free to
                        // be added to the container.
                        adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(layoutId, null);
                        bindAdView(appInstallAd, adView);

                        // The container is touched only after binding succeeds, so a failed bind
                        // leaves the old content in place.
                        container.removeAllViews();
                        container.addView(adView);
                    } catch (Exception e) {
                        // A partly bound view is destroyed before the error is printed, and the
                        // listener is not told of this failure.
                        if (adView != null) {
                            adView.destroy();
                        }
                        e.printStackTrace();
                    }
                }
            }).withAdListener(new AdListener() {
                // These callbacks only forward to the listener when one is given; none of them
                // touches the view or the container.
                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                }

                @Override
                public void onAdOpened() {
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }
            }).build();
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        } catch (Exception e) {
            Logger.log("load native advert failed e=" + e.getMessage());
        }
    }

    /**
     * Registers each asset view with the ad view by its tag, fills whichever of those views exist,
     * and attaches the ad last. A missing tagged view is skipped, except for the media and main
     * image views, which must both be present. The ad must also supply an icon and, for ads
     * without video, at least one image.
     */
    private static void bindAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewWithTag("appinstall_headline"));
        adView.setBodyView(adView.findViewWithTag("appinstall_body"));
        adView.setCallToActionView(adView.findViewWithTag("appinstall_call_to_action"));
        adView.setIconView(adView.findViewWithTag("appinstall_app_icon"));
        adView.setPriceView(adView.findViewWithTag("appinstall_price"));
        adView.setStarRatingView(adView.findViewWithTag("appinstall_stars"));
        adView.setStoreView(adView.findViewWithTag("appinstall_store"));

        // Each cast requires the tagged view to be this widget type; a tagged view of another type
        // throws ClassCastException.
        TextView headlineView = (TextView) adView.getHeadlineView();
        if (headlineView != null) {
            headlineView.setText(appInstallAd.getHeadline());
        }

        TextView bodyView = (TextView) adView.getBodyView();
        if (bodyView != null) {
            bodyView.setText(appInstallAd.getBody());
        }

        Button btnCta = (Button) adView.getCallToActionView();
        if (btnCta != null) {
            btnCta.setText(appInstallAd.getCallToAction());
        }

        ImageView imgIcon = (ImageView) adView.getIconView();
        if (imgIcon != null) {
            imgIcon.setImageDrawable(appInstallAd.getIcon().getDrawable());
        }

        if (btnCta != null) {
            adView.setCallToActionView(btnCta);
        }

        VideoController vc = appInstallAd.getVideoController();

        MediaView mediaView = (MediaView) adView.findViewWithTag("appinstall_media");
        ImageView mainImageView = (ImageView) adView.findViewWithTag("appinstall_image");

        // Video ads play in the media view and hide the image; other ads hide the media view and
        // show the ad's first image.
        if (vc.hasVideoContent()) {
            mainImageView.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        } else {
            mediaView.setVisibility(View.GONE);
            adView.setImageView(mainImageView);
            mainImageView.setImageDrawable(appInstallAd.getImages().get(0).getDrawable());
        }

        TextView priceView = (TextView) adView.getPriceView();
        // Price, store and rating are optional: a missing value makes its view INVISIBLE, which
        // hides it but keeps its space in the layout, and a present value is shown.
        if (appInstallAd.getPrice() == null) {
            if (priceView != null) {
                priceView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (priceView != null) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(appInstallAd.getPrice());
            }
        }

        TextView storeView = (TextView) adView.getStoreView();
        if (appInstallAd.getStore() == null) {
            if (storeView != null) {
                storeView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (storeView != null) {
                storeView.setVisibility(View.VISIBLE);
                storeView.setText(appInstallAd.getStore());
            }
        }

        RatingBar ratingBar = (RatingBar) adView.getStarRatingView();
        if (appInstallAd.getStarRating() == null) {
            if (ratingBar != null) {
                ratingBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (ratingBar != null) {
                ratingBar.setRating(appInstallAd.getStarRating().floatValue());
                ratingBar.setVisibility(View.VISIBLE);
            }
        }

        // Called last, after all asset views are registered and filled, so the ad is bound to the
        // finished view.
        adView.setNativeAd(appInstallAd);
    }
}
