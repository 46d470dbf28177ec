package com.facebook.internal;

import android.view.View;

import com.calvotor.style.daguerre.effect.EffectActivity;

/**
 * Click listeners, by case: 6 the effect screen's preview.
 */
public final class i_2 implements View.OnClickListener {
    public final Object a;
    public final int b;

    public i_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void onClick(View view) {
        switch (b) {
            case 6: {
                // A tap on the preview hides the controls over it, or brings back the effect's.
                EffectActivity activity = (EffectActivity) a;
                if (activity.panThumb.getVisibility() == View.VISIBLE || activity.rangeView.getVisibility() == View.VISIBLE
                        || activity.adjustView.getVisibility() == View.VISIBLE) {
                    activity.showOnlyPanel(null);
                } else {
                    activity.updateAdjustVisibility();
                }
                break;
            }
        }
    }
}
