package graphics;

import android.graphics.Bitmap;

public final class BitmapUtils {
    /** A mutable ARGB copy of the bitmap; none for none (a vector sticker has no preview bitmap). */
    public static Bitmap mutableCopy(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
