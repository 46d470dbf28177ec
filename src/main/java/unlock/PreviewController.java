package unlock;

import android.content.DialogInterface;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.BaseEditActivity;

import util.AdManager;

/**
 * The video-ad button of an unlock dialog: loads a rewarded ad and shows it; its reward unlocks
 * the item and is passed on to the listener.
 */
public final class PreviewController implements DialogInterface.OnClickListener {

    public interface AdListener {
        void onAdOpened(PreviewElement element, int position);

        void onAdProgress(PreviewElement element, int position, float currentTime, boolean isLastItem);

        void onAdClosed(PreviewElement element, int position);

        void onAdFailed(PreviewElement element, int position);

        void onAdRewarded(PreviewElement element, int position, boolean isSample);
    }

    private final BaseEditActivity activity;
    private final int position;
    private final PreviewElement element;
    private final boolean isSample;
    private final AdListener listener;

    public PreviewController(BaseEditActivity activity, int position, PreviewElement element, boolean isSample, AdListener listener) {
        this.activity = activity;
        this.position = position;
        this.element = element;
        this.isSample = isSample;
        this.listener = listener;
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
        });
    }
}
