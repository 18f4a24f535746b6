// Stand-in for com.google.android.gms.ads.formats.MediaView (Google Mobile Ads SDK, not served by
// any registry here): the view a native ad's video plays in; here an empty frame.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
