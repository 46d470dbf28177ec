package l3;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.model.FilterParams;

/**
 * One effect of the effect screen: its starting curve, its name, the names of its sliders
 * (curve centerX and centerY), and whether its centre and its range band can be dragged. Its index
 * in the list is the params' curveMode; 0 is no effect.
 */
public final class EffectPreset {
    public final FilterParams.VignetteParams curve;
    public final int label;
    public final int[] adjustLabels;
    public final boolean hasPan;
    public final boolean hasRange;

    public EffectPreset(FilterParams.VignetteParams curve, int label, int[] adjustLabels, boolean hasPan, boolean hasRange) {
        this.curve = curve;
        this.label = label;
        this.adjustLabels = adjustLabels;
        this.hasPan = hasPan;
        this.hasRange = hasRange;
    }

    private static FilterParams.VignetteParams curve(float low, float mid, float high, float falloff, float centerX, float centerY) {
        FilterParams.VignetteParams curve = new FilterParams.VignetteParams(centerX, centerY);
        curve.low = low;
        curve.mid = mid;
        curve.high = high;
        curve.falloff = falloff;
        return curve;
    }

    public static final class PresetList {
        public static final EffectPreset[] presets = {
            new EffectPreset(new FilterParams.VignetteParams(0f, 0f), R.string.effect_none, new int[0], false, false),
            new EffectPreset(curve(0.5f, 0.5f, 0.35f, 0.4f, 0.6f, 0f), R.string.effect_vignette,
                new int[]{R.string.effect_darken, R.string.effect_desaturate}, true, false),
            new EffectPreset(curve(0.5f, 0.5f, 0.5f, 0.3f, 0.4f, 0f), R.string.effect_focus,
                new int[]{R.string.effect_darken}, true, true),
            new EffectPreset(curve(0.5f, 0.5f, 0.3f, 0.3f, 0f, 1f), R.string.effect_color_spot,
                new int[]{R.string.effect_darken, R.string.effect_desaturate}, true, true),
        };
    }
}
