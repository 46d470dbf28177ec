package config;

import android.graphics.drawable.Drawable;

/**
 * The style configuration in use: moves an animated sticker drawable to a time.
 */
public interface StyleConfig {
    void setDrawableTime(Drawable drawable, long timeMs);
}
