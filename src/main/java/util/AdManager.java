package util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

/**
 * Ad requests and the package-name tables that BaseActivity checks against.
 */
public final class AdManager {
    // Bit-inverted characters a package name may start with, two alternatives per position.
    public static int[][] prefixCodes = new int[2][0];
    // Bit-inverted characters a package name may end with, last character first, three
    // alternatives per position.
    public static int[][] suffixCodes = new int[3][0];

    public static final ArrayList<NativeAd> nativePool = new ArrayList<>();

    public static AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }

    public static boolean isValidPackage(String packageName) {
        for (int index = 0; index < prefixCodes[0].length && index < packageName.length(); index++) {
            int code = ~packageName.charAt(index);
            if (code != prefixCodes[0][index] && code != prefixCodes[1][index]) {
                return false;
            }
        }
        for (int index = packageName.length() - 1, offset = 0;
             index >= 0 && offset < suffixCodes[0].length; index--, offset++) {
            int code = ~packageName.charAt(index);
            if (code != suffixCodes[0][offset] && code != suffixCodes[1][offset] && code != suffixCodes[2][offset]) {
                return false;
            }
        }
        return true;
    }
}
