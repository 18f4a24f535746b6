// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads SDK,
// not served by any registry here): an ad request with no targeting.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    /** The error code a load reports when no ad is there to fill it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
