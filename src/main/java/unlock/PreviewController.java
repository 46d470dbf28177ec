package unlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.BaseActivity;
import com.calvotor.style.daguerre.activity.BaseEditActivity;
import com.calvotor.style.daguerre.activity.ProPromoActivity;

import app.pro.ItemUnlockCallback;
import app.pro.ProItem;
import event.EventTracker;
import preview.PreviewListener;
import util.AdManager;

/**
 * The video-ad button of an unlock dialog: loads a rewarded ad and shows it; its reward unlocks
 * the item and is passed on to the listener. As the action button of a pack's detail screen it
 * downloads the item once it is free to use, opens the pro screen for an item only pro makes
 * free, and otherwise unlocks it by the screen's rewarded ad, or by its native ad shown full
 * screen when it holds no rewarded ad.
 */
public final class PreviewController implements DialogInterface.OnClickListener, View.OnClickListener, ItemUnlockCallback {

    public interface AdListener {
        void onAdOpened(PreviewElement element, int position);

        void onAdProgress(PreviewElement element, int position, float currentTime, boolean isLastItem);

        void onAdClosed(PreviewElement element, int position);

        void onAdFailed(PreviewElement element, int position);

        void onAdRewarded(PreviewElement element, int position, boolean isSample);
    }

    /** Hears the detail screen's unlock and download of the item */
    public interface Callback<T extends PreviewElement> {
        void onProgress(T target, int index, float value, boolean isOpening);

        void onStart(T target, int index);

        void onStop(T target, int index, boolean isOpening);

        void hideBottomBar(T target, int index);

        void showBottomBar(T target, int index);
    }

    private final BaseEditActivity activity;
    private final Activity host;
    private final int position;
    private final PreviewElement element;
    private final boolean isSample;
    private final AdListener listener;
    private final Callback<ProItem> callback;

    public PreviewController(BaseEditActivity activity, int position, PreviewElement element, boolean isSample, AdListener listener) {
        this.activity = activity;
        this.host = activity;
        this.position = position;
        this.element = element;
        this.isSample = isSample;
        this.listener = listener;
        this.callback = null;
    }

    public PreviewController(BaseActivity host, int position, ProItem item, boolean isSample, Callback<ProItem> callback) {
        this.activity = null;
        this.host = host;
        this.position = position;
        this.element = item;
        this.isSample = isSample;
        this.listener = null;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showLoading(R.string.loading);
        RewardedAd.load(activity, activity.getString(R.string.rewarded_unlock_id), AdManager.newRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                activity.hideLoading();
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onAdClosed(element, position);
                    }
                });
                ad.show(activity, reward -> {
                    element.unlock();
                    listener.onAdRewarded(element, position, isSample);
                });
                listener.onAdOpened(element, position);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                activity.hideLoading();
                listener.onAdFailed(element, position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        ProItem item = (ProItem) element;
        if (!item.needsPurchase()) {
            callback.hideBottomBar(item, position);
            callback.onStart(item, position);
            item.loadWithCallback(host, this);
        } else if (item.isRestricted()) {
            host.startActivity(new Intent(host, ProPromoActivity.class));
        } else if (!((AdManager.RewardedAdCallback) host).showRewardedAd(new RewardCallback())) {
            ((AdManager.AdDisplayListener) host).showFullScreenAd(new PreviewItem());
        }
    }

    private boolean isHostGone() {
        return host instanceof PreviewListener && ((PreviewListener) host).isActivityDestroyed();
    }

    @Override
    public void onItemProgress(int index, float progress) {
        if (!isHostGone()) {
            callback.onProgress((ProItem) element, position, progress, true);
        }
    }

    @Override
    public void onItemLoaded(int index, boolean success) {
        ProItem item = (ProItem) element;
        if (isHostGone()) {
            return;
        }
        callback.onStop(item, position, success);
        callback.showBottomBar(item, position);
        Toast.makeText(host, success ? item.messages.success : item.messages.failed, Toast.LENGTH_SHORT).show();
    }

    // The ad is over: the item's ad-closed event carries its position.
    private void onAdEnd(boolean rewarded) {
        ProItem item = (ProItem) element;
        callback.onStop(item, position, rewarded);
        EventTracker.Holder.instance.post(item, item.events.adClosed, position);
    }

    /** Hears the rewarded ad: its reward unlocks the item */
    public final class RewardCallback extends FullScreenContentCallback implements OnUserEarnedRewardListener {
        private boolean rewarded;

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            rewarded = true;
            element.unlock();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            onAdEnd(rewarded);
        }
    }

    /** Hears the native ad shown full screen: closing it, once allowed, unlocks the item */
    public final class PreviewItem extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdClosed() {
            element.unlock();
            onAdEnd(true);
        }
    }
}
