// Stand-in for Google Mobile Ads: a plain FrameLayout; with no network the registered views track nothing.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the view, unlike the library, which registers it for click and impression tracking.
     */
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setAdvertiserView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setStarRatingView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
