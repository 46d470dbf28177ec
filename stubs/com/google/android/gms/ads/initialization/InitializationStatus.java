// Stand-in for Google Mobile Ads: the status handed over when initialization is done.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
