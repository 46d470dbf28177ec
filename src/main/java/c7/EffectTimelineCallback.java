package c7;

/**
 * Host of the effect timeline menu.
 */
public interface EffectTimelineCallback {
}
