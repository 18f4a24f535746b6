// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads SDK, not served by any
// registry here): loads native ads. No request ever fills: each load reports onAdFailedToLoad
// with PublisherAdRequest.ERROR_CODE_NO_FILL on the main looper, and the loaded-ad listener is
// never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

public final class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        // Sends no request, where the SDK asks its server for an ad for the unit id given to the
        // Builder.
        PublisherAdRequest.reportNoFill(adListener);
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener = null;
        private AdListener adListener = null;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
