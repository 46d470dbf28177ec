package app.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Pixel work on bitmaps.
 */
public final class BitmapOps {

    /** Draws src unscaled in the middle of dst. */
    public static void drawInto(Bitmap src, Bitmap dst) {
        new Canvas(dst).drawBitmap(src, (dst.getWidth() - src.getWidth()) / 2f, (dst.getHeight() - src.getHeight()) / 2f, null);
    }
}
