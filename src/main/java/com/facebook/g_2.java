package com.facebook;

import android.view.View;
import android.view.ViewGroup;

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

    public void a(ViewGroup view) {
        switch (id) {
            case 0:
                // the pack detail screen's bottom bar comes back
                view.setVisibility(View.VISIBLE);
                break;
            case 1:
                view.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
