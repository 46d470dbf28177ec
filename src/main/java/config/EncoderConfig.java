package config;

import android.view.Surface;

/**
 * Where the video decoder of an export draws: the frame renderer's input surface.
 */
public final class EncoderConfig {
    public final Surface surface;

    public EncoderConfig(Surface surface) {
        this.surface = surface;
    }
}
