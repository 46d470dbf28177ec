/*
 * Turns a drag into a new effect centre: onBegin saves the centre, each onMove sets it to the
 * saved values plus the drag offset as a fraction of the preview, and onEnd renders once more with
 * true instead of false.
 */
package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;
import com.calvotor.style.daguerre.model.FilterParams;

import r3.TouchListener;

/**
 * Drags the effect's centre (curve low, mid: fractions of the preview) within the preview.
 */
public final class PanTouchHandler implements TouchListener.Callback {
    public final EffectActivity activity;
    private float startLow, startMid;

    public PanTouchHandler(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        startLow = activity.currentParams.curve.low;
        startMid = activity.currentParams.curve.mid;
        activity.showOnlyPanel(activity.panThumb);
    }

    @Override
    public void onMove(float dx, float dy) {
        FilterParams.VignetteParams curve = activity.currentParams.curve;
        // Example: width 1000, startLow 0.5 and dx 200 give 0.7; dx 700 gives 1.2, which is
        // clamped to 1.
        curve.low = Math.max(0f, Math.min(1f, startLow + dx / activity.previewRect.width));
        curve.mid = Math.max(0f, Math.min(1f, startMid + dy / activity.previewRect.height));
        activity.updateControls();
        activity.showOnlyPanel(activity.panThumb);
        activity.renderPreview(false);
    }

    @Override
    public void onEnd() {
        activity.updateAdjustVisibility();
        activity.renderPreview(true);
    }
}
