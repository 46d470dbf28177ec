// Stand-in for Google Mobile Ads: a banner is a plain FrameLayout of banner size that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private final AdSize adSize = AdSize.BANNER;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    // With no network there is nothing to fetch or draw.
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }
}
