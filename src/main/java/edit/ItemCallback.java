package edit;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.effect.VideoEffectPickFragment;

import unlock.PreviewController;
import unlock.PreviewElement;

/**
 * Hears an item unlocked, by a rewarded ad or by pro, by case. Case 0: the video effect picker
 * takes the new lock state and the unlocked effect is applied.
 */
public final class ItemCallback implements PreviewController.AdListener {
    private final Object target;
    private final int type;

    public ItemCallback(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onAdOpened(PreviewElement element, int position) {
    }

    @Override
    public void onAdProgress(PreviewElement element, int position, float currentTime, boolean isLastItem) {
    }

    @Override
    public void onAdClosed(PreviewElement element, int position) {
    }

    @Override
    public void onAdFailed(PreviewElement element, int position) {
    }

    @Override
    public void onAdRewarded(PreviewElement element, int position, boolean isSample) {
        switch (type) {
            case 0: {
                VideoEffectPickFragment fragment = (VideoEffectPickFragment) target;
                VideoEditActivity host = (VideoEditActivity) fragment.editHost;
                fragment.onUnlockChanged(true);
                host.applyEffectWhenResumed(position);
                return;
            }
        }
    }
}
