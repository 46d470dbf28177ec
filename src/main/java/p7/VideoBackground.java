package p7;

import android.graphics.Bitmap;

/**
 * Background of the video canvas: type (0 colour, 1 gradient, 2 blur, 3 pattern), its value and
 * the ratio it was made for; a pattern keeps its bitmap.
 */
public final class VideoBackground {
    public final Bitmap d;
    public final int a;
    public final int b;
    public final int c;

    public VideoBackground(Bitmap bitmap, int type, int value, int ratio) {
        d = bitmap;
        a = type;
        b = value;
        c = ratio;
    }
}
