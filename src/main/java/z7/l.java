package z7;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

/**
 * Draws SVG documents into bitmaps.
 */
public final class l {
    // the document at the given width, its height kept in proportion
    public static Bitmap c(SVG svg, int width) {
        float scale = width / svg.getDocumentWidth();
        int height = Math.max(1, Math.round(svg.getDocumentHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        svg.renderToCanvas(canvas);
        return bitmap;
    }
}
