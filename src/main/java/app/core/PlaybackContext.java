/*
 * Holds one playback session's state. The context, default settings and both output modes are
 * fixed at construction, while the renderer and decoder start null and ready starts false.
 */
package app.core;

import android.content.Context;

import decoding.DecoderProvider;
import render.FrameRenderer;

public final class PlaybackContext {
    public FrameRenderer playback;
    public final PlaybackSettings defaultSettings;
    public final Context context;
    public boolean ready;
    public final OutputMode primaryMode;
    public final OutputMode secondaryMode;
    public DecoderProvider decoder;

    public PlaybackContext(Context context) {
        this.context = context;
        this.defaultSettings = PlaybackSettings.DEFAULT;
        this.primaryMode = OutputMode.PRIMARY;
        this.secondaryMode = OutputMode.SECONDARY;
    }
}
