package com.facebook;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;

import util.AdManager;

/**
 * Ad callbacks; id chooses the case.
 */
public final class g_2 implements NativeAd.OnNativeAdLoadedListener {
    public final int id;

    public g_2(int id) {
        this.id = id;
    }

    @Override
    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        switch (id) {
            case 12:
                // Loaded share-page ads wait in the pool until a screen takes one.
                AdManager.nativePool.add(nativeAd);
                break;
            default:
                break;
        }
    }
}
