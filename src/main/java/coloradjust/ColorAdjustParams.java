package coloradjust;

/**
 * Colour adjustments of a video; 0 leaves a value unchanged.
 */
public class ColorAdjustParams {
    public float brightness;
    public float contrast;
    public float saturation;
    public float hue;
    public float warmth;
    public float tint;
}
