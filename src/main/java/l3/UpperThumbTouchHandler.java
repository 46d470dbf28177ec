package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;

import r3.TouchListener;

/**
 * Drags the range band's top edge: the band widens (curve falloff, a fraction of the preview
 * height) on both sides as the edge moves up, and keeps at least the minimum range length.
 */
public final class UpperThumbTouchHandler implements TouchListener.Callback {
    public final EffectActivity activity;
    private float startFalloff;

    public UpperThumbTouchHandler(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        startFalloff = activity.currentParams.curve.falloff;
        activity.showOnlyPanel(activity.rangeView);
    }

    @Override
    public void onMove(float dx, float dy) {
        float height = activity.previewRect.height;
        float min = Math.min(1f, activity.minRangeLength / height);
        activity.currentParams.curve.falloff = Math.max(min, Math.min(1f, startFalloff - 2f * dy / height));
        activity.updateControls();
        activity.showOnlyPanel(activity.rangeView);
        activity.renderPreview(false);
    }

    @Override
    public void onEnd() {
        activity.updateAdjustVisibility();
        activity.renderPreview(true);
    }
}
