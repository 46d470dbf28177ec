/*
 * Rewarded-ad listener for a locked filter preset. When a reward arrives, it selects the preset it
 * was built for in the fragment held by the weak reference, and it ignores every other ad event.
 */
package com.calvotor.style.daguerre.filter;

import unlock.PreviewController;
import unlock.PreviewElement;

import java.lang.ref.WeakReference;

public final class RewardedUnlockListener implements PreviewController.AdListener {
    private final WeakReference reference;
    /**
     * This is the preset position captured when the unlock dialog opened; onAdRewarded uses it
     * instead of its own position argument.
     */
    private final int position;

    public RewardedUnlockListener(WeakReference reference, int position) {
        this.reference = reference;
        this.position = position;
    }

    @Override
    public final void onAdOpened(PreviewElement element, int position) {
    }

    @Override
    public final void onAdProgress(PreviewElement element, int position, float currentTime, boolean isLastItem) {
    }

    @Override
    public final void onAdClosed(PreviewElement element, int position) {
    }

    @Override
    public final void onAdFailed(PreviewElement element, int position) {
    }

    // Selects the unlocked filter if the fragment is still alive.
    @Override
    public final void onAdRewarded(PreviewElement element, int position, boolean isSample) {
        ImageFilterFragment filterFragment = (ImageFilterFragment) reference.get();
        if (filterFragment != null) {
            // Selection, filterIndex and mixStrength are updated the same way as an ordinary tap
            // on an unlocked preset.
            filterFragment.presetList.select(this.position);
            filterFragment.filterIndex = this.position;
            filterFragment.mixStrength = filterFragment.callbacks.getStrengthForFilter(filterFragment.filterIndex);
            // Rebinding the item refreshes its lock icon now that the preset is unlocked.
            filterFragment.presetList.adapter.notifyItemChanged(this.position);
        }
    }
}
