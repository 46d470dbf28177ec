/*
 * Moves the band's middle with a vertical drag, relative to where it stood at onBegin, and marks
 * the range tip pressed for the whole gesture.
 */
package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;

import r3.TouchListener;

/**
 * Drags the range band up and down: curve high is the band's middle as a fraction of the preview
 * height.
 */
public final class RangeTipTouchHandler implements TouchListener.Callback {
    public final EffectActivity activity;
    private float startHigh;

    public RangeTipTouchHandler(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        startHigh = activity.currentParams.curve.high;
        // Cleared again in onEnd.
        EffectActivity.setRangeTipPressed(activity, true);
        activity.showOnlyPanel(activity.rangeView);
    }

    @Override
    public void onMove(float dx, float dy) {
        // Example: height 800, startHigh 0.3 and dy -160 give 0.1; the result stays within 0 to 1.
        activity.currentParams.curve.high = Math.max(0f, Math.min(1f, startHigh + dy / activity.previewRect.height));
        activity.updateControls();
        activity.showOnlyPanel(activity.rangeView);
        activity.renderPreview(false);
    }

    @Override
    public void onEnd() {
        EffectActivity.setRangeTipPressed(activity, false);
        activity.updateAdjustVisibility();
        activity.renderPreview(true);
    }
}
