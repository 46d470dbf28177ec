package app.display;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Takes a native ad once it has loaded, on the main thread.
 */
public interface NativeAdLoader {
    void onAdLoaded(NativeAd ad);
}
