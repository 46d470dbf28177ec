package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;

import r3.TouchListener;

/**
 * Drags one edge of the range band: the band widens (curve falloff, a fraction of the preview height)
 * on both sides as the edge moves outwards (direction 1 for the bottom edge moving down, -1 for the top
 * edge moving up), and keeps at least the minimum range length.
 */
public abstract class RangeEdgeTouchHandler implements TouchListener.Callback {
    public final EffectActivity activity;
    private final float direction;
    private float startFalloff;

    protected RangeEdgeTouchHandler(EffectActivity activity, float direction) {
        this.activity = activity;
        this.direction = direction;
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
        activity.currentParams.curve.falloff = Math.max(min, Math.min(1f, startFalloff + direction * 2f * dy / height));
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
