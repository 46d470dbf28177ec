/*
 * Full-screen screen for a native ad handed over through AdManager.pendingAds, found by an int key
 * in the launching Intent. onCreate takes the entry out under that key, keeps its listener and
 * shows its ad in the TemplateView. onBackPressed, which the close button also calls, sends
 * onAdClosed and finishes only while created is false. onResume posts one task 3000 ms after the
 * first resume.
 */
package com.calvotor.style.daguerre.activity;

import app.display.AppUtils;
import util.AdManager;
import util.NativeAdHolder;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.widget.TemplateView;

import java.util.HashMap;

public class FullScreenAdActivity extends BaseActivity {

    private static final String KEY_AD_DATA = "adKey";

    /**
     * Used when the Intent has no key. It is looked up like any other key, so it finds an ad only
     * if one was stored under 0.
     */
    private static final int NO_AD_KEY = 0;

    public boolean created;

    public boolean hasResumed;

    public AdListener adListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_ad);
        int adKey = getIntent().getIntExtra(KEY_AD_DATA, NO_AD_KEY);
        // The ad handed over under this key is taken out, so it is shown only once
        HashMap pendingAds = AdManager.pendingAds;
        NativeAdHolder adData;
        if (pendingAds.containsKey(adKey)) {
            adData = (NativeAdHolder) pendingAds.get(adKey);
            pendingAds.remove(Integer.valueOf(adKey));
        } else {
            adData = null;
        }
        // With no entry, the view gets no ad and adListener stays null.
        if (adData != null) {
            adListener = (AdListener) adData.listener;
            TemplateView adView = findViewById(R.id.full_ad_view);
            adView.setNativeAd((NativeAd) adData.nativeAd);
        }
        created = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        adListener = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // hasResumed makes the delayed task post only once, not on every return to this screen.
        if (!hasResumed) {
            hasResumed = true;
            new Handler(getMainLooper()).postDelayed(new androidx.activity.b_2(this, 24), 3000L);
        }
    }

    @Override
    public final void onBackPressed() {
        if (!created) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
            AppUtils.finishActivity(this);
        }
    }

    @Override
    public final void initViews() {
        // The close button goes through onBackPressed, so it follows the same created check as the
        // system back key.
        findViewById(R.id.close_button).setOnClickListener(v -> onBackPressed());
    }
}
