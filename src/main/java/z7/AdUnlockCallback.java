package z7;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Host of ads, unlocks and the pro upsell.
 */
public interface AdUnlockCallback {
    boolean M(z6.i_2 callback);

    void d(RewardedAd ad);

    void k(NativeAd ad);

    NativeAd g();

    void a(int sceneId, String subTag);

    void T(int titleId, int msgId, DialogInterface.OnDismissListener onDismiss);

    Activity s0();

    // true once the host is destroyed
    boolean u();
}
