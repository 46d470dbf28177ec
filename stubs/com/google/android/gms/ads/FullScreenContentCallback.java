// Stand-in for Google Mobile Ads: hears a full-screen ad close.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
