// Stand-in for Google Mobile Ads: hears a rewarded ad load.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }
}
