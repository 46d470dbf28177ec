package z6;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Follows a rewarded ad while it shows and hears of its reward.
 */
public abstract class i_2 extends FullScreenContentCallback implements OnUserEarnedRewardListener {
}
