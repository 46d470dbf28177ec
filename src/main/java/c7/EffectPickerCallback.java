package c7;

/**
 * Host of the effect picker.
 */
public interface EffectPickerCallback {
}
