// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAdView (Google Mobile Ads SDK,
// not served by any registry here): the root of a native ad layout, which keeps the views bound to
// each asset and the ad shown in them.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {

    private View headlineView = null;
    private View bodyView = null;
    private View callToActionView = null;
    private View iconView = null;
    private View priceView = null;
    private View starRatingView = null;
    private View storeView = null;
    private View imageView = null;
    private MediaView mediaView = null;
    private NativeAd nativeAd = null;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setPriceView(View priceView) {
        this.priceView = priceView;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View starRatingView) {
        this.starRatingView = starRatingView;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View storeView) {
        this.storeView = storeView;
    }

    public void setImageView(View imageView) {
        this.imageView = imageView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only stored; the SDK also registers the ad with the asset views set on this view so that
        // clicks on them are tracked.
        this.nativeAd = nativeAd;
    }

    /** Drops the ad and every asset view bound to it. */
    public void destroy() {
        nativeAd = null;
        headlineView = bodyView = callToActionView = iconView = null;
        priceView = starRatingView = storeView = imageView = null;
        mediaView = null;
    }
}
