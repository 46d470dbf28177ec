/*
 * An ad listener type that adds nothing to the Mobile Ads AdListener's no-op default callbacks.
 */
package util;

import com.google.android.gms.ads.AdListener;

public class AdEventListener extends AdListener {
}
