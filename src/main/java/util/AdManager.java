package util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.calvotor.inframe1.R;

import java.util.ArrayList;
import java.util.HashMap;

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
    public static final ArrayList<RewardedAd> rewardedPool = new ArrayList<>();

    // Ads handed from one screen to the next under an int key (the intent's "adKey")
    public static final HashMap<Integer, NativeAdHolder> pendingAds = new HashMap<>();
    public static final HashMap<Integer, RewardedAd> rewardedAdsByKey = new HashMap<>();
    private static int lastKey;

    /** A screen that can show a rewarded ad it holds */
    public interface RewardedAdCallback {
        <E extends FullScreenContentCallback & OnUserEarnedRewardListener> boolean showRewardedAd(E callback);

        void setRewardedAd(RewardedAd ad);
    }

    /** A screen that holds a native ad until it hands it over */
    public interface NativeAdListener {
        void setNativeAd(NativeAd ad);

        NativeAd takeNativeAd();
    }

    /** A screen that can show its native ad full screen */
    public interface AdDisplayListener {
        boolean showFullScreenAd(unlock.PreviewController.PreviewItem item);
    }

    public static AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }

    /** The native ad waiting under adKey, else one from the pool; null when there is none */
    public static NativeAd pollNativeAd(int adKey) {
        NativeAdHolder holder = pendingAds.remove(adKey);
        if (holder != null) {
            return (NativeAd) holder.nativeAd;
        }
        return nativePool.isEmpty() ? null : nativePool.remove(0);
    }

    /** Gives the screen a rewarded ad: one from the pool, else a newly loaded one */
    public static void preloadAd(Activity activity) {
        RewardedAdCallback host = (RewardedAdCallback) activity;
        if (!rewardedPool.isEmpty()) {
            host.setRewardedAd(rewardedPool.remove(0));
            return;
        }
        RewardedAd.load(activity, activity.getString(R.string.rewarded_unlock_id), newRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                if (activity.isDestroyed()) {
                    rewardedPool.add(ad);
                } else {
                    host.setRewardedAd(ad);
                }
            }
        });
    }

    public static void loadNativeAd(Activity activity) {
        new AdLoader.Builder(activity, activity.getString(R.string.native_share_id))
                .forNativeAd(ad -> {
                    if (activity.isDestroyed()) {
                        nativePool.add(ad);
                    } else {
                        ((NativeAdListener) activity).setNativeAd(ad);
                    }
                })
                .build().loadAd(newRequest());
    }

    /**
     * Takes the screen's native ad and puts it with the listener under a new key, which goes into
     * the intent as "adKey"; false when the screen holds no ad.
     */
    public static boolean showAd(Activity activity, Object listener, Intent intent) {
        NativeAd ad = ((NativeAdListener) activity).takeNativeAd();
        if (ad == null) {
            return false;
        }
        int adKey = ++lastKey;
        pendingAds.put(adKey, new NativeAdHolder(listener, ad));
        intent.putExtra("adKey", adKey);
        return true;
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
