package graphics;

import android.graphics.Bitmap;

public final class BitmapUtils {
    /** A mutable ARGB copy of the bitmap. */
    public static Bitmap mutableCopy(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
