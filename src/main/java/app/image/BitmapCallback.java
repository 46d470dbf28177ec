package app.image;

import android.graphics.Bitmap;

/**
 * Receives a drawn bitmap, or the error that stopped it.
 */
public interface BitmapCallback {
    void onResult(Bitmap bitmap, Throwable error);
}
