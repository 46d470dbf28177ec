package util;

/**
 * A native ad handed to the full-screen ad screen, with the listener that hears it close.
 */
public final class NativeAdHolder {
    public final Object listener;
    public final Object nativeAd;

    public NativeAdHolder(Object listener, Object nativeAd) {
        this.listener = listener;
        this.nativeAd = nativeAd;
    }
}
