package com.facebook.internal;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.filter.ImageFilterFragment;

/**
 * Click listeners, by case.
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
