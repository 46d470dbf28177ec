package config;

import com.calvotor.style.daguerre.R;

/**
 * The style list array for each photo count 0..9.
 */
public final class EffectStyleConfig {
    public static final int[] styleArrayIds = {R.array.styles_none, R.array.styles_1, R.array.styles_2,
            R.array.styles_3, R.array.styles_4, R.array.styles_none, R.array.styles_none, R.array.styles_none,
            R.array.styles_none, R.array.styles_none};
}
