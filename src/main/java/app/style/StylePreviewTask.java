package app.style;

import app.image.BitmapCallback;

/**
 * A style preview being drawn; its bitmap goes to `callback` on the UI thread.
 */
public final class StylePreviewTask {
    public final BitmapCallback callback;

    public StylePreviewTask(BitmapCallback callback) {
        this.callback = callback;
    }
}
