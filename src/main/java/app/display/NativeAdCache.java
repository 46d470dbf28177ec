package app.display;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;

/**
 * Native ads handed from one screen to the next under an int key; key 0 stands for no ad.
 */
public final class NativeAdCache {
    public static int nextKey = 1;

    public static final HashMap<Integer, NativeAd> ads = new HashMap<>();
}
