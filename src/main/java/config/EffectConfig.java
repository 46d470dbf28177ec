package config;

/**
 * The free style list array for each photo count 0..9; every style of the catalogue is free.
 */
public final class EffectConfig {
    public static final int[] freeArrayIds = EffectStyleConfig.styleArrayIds;
}
