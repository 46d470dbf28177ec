package com.facebook.internal;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.effect.EffectActivity;
import com.calvotor.style.daguerre.filter.ImageFilterFragment;

/**
 * Click listeners, by case: 6 the effect screen's preview, 10 a filter item's cover.
 */
public final class i_2 implements View.OnClickListener {
    private final Object target;
    private final int type;

    public i_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 6: {
                // A tap on the preview hides the controls over it, or brings back the effect's.
                EffectActivity activity = (EffectActivity) target;
                if (activity.panThumb.getVisibility() == View.VISIBLE || activity.rangeView.getVisibility() == View.VISIBLE
                        || activity.adjustView.getVisibility() == View.VISIBLE) {
                    activity.showOnlyPanel(null);
                } else {
                    activity.updateAdjustVisibility();
                }
                return;
            }
            case 10: {
                // the chosen filter's cover: opens the strength panel at the current strength
                ImageFilterFragment fragment = (ImageFilterFragment) ((ImageFilterFragment.FilterItemHolder) target).adapter.fragment;
                fragment.originalStrength = fragment.mixStrength;
                fragment.strengthSeekBar.setProgress(Math.round(fragment.mixStrength * 100));
                fragment.strengthView.setVisibility(View.VISIBLE);
                fragment.strengthView.clearAnimation();
                fragment.strengthView.startAnimation(AnimationUtils.loadAnimation(fragment.activity, R.anim.fragment_slide_in));
                return;
            }
        }
    }
}
