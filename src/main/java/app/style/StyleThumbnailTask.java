/*
 * Draws a square preview of a style's collage layout off the UI thread. The layout's canvas is
 * fitted and centred in a size-by-size bitmap, and each straight or circular tile outline is
 * filled with the colour at its index in COLORS. The bitmap is then delivered on the UI thread
 * through a DispatchRunnable and, when an output path is given, written to that path.
 */
package app.style;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.calvotor.style.daguerre.math.CGSize;

import app.math.FixedMath;
import app.event.task.DispatchRunnable;
import app.collage.CollageFrameTile;
import app.collage.CollageLayout;
import app.display.AppUtils;
import app.image.BitmapCallback;

public final class StyleThumbnailTask implements Runnable {

    public static final int[] COLORS = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFFFFFF, 0xFF000000, 0xFFFF0000};

    public final Activity activity;
    public final StyleDescriptor style;
    public final int size;
    public final String outputPath;
    public final BitmapCallback callback;

    public StyleThumbnailTask(Activity activity, StyleDescriptor style, int size, String outputPath, BitmapCallback callback) {
        this.activity = activity;
        this.style = style;
        this.size = size;
        this.outputPath = outputPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        CollageLayout frame = style.getFrame();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        CGSize outputSize = new CGSize(frame.canvasSize);
        outputSize.scaleToFit(bitmap.getWidth(), bitmap.getHeight());
        // One factor serves both axes, taken from the width of the fitted canvas.
        float scale = outputSize.width / frame.canvasSize.width;
        float dx = bitmap.getWidth();
        float dy = bitmap.getHeight();
        // offset that centres the fitted canvas inside the bitmap
        outputSize.width -= dx;
        outputSize.height -= dy;
        // This leaves (bitmap - fitted) / 2 on each axis. For example, a 150x200 fit inside a 200
        // bitmap gives an offset of (25, 0).
        outputSize.scaleBy(-0.5F);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(outputSize.width, outputSize.height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF tileRect = new RectF();
        Matrix tileMatrix = new Matrix();

        for (int i = 0; i < frame.tiles.length; ++i) {
            CollageFrameTile tile = frame.tiles[i];
            // Curved tiles are skipped unless they are circle tiles.
            if (!tile.isCurved() || tile.isCircleType()) {
                // The corner radius limit scales with the tallest tile and the style's
                // screenRatio.
                float maxCornerRadius = frame.getMaxTileHeight() * style.screenRatio;
                Path path = tile.buildPath(tile.vertices, tile.shapePath, maxCornerRadius, tile.strokeWidth, true, null);
                path.transform(matrix);
                paint.setColor(COLORS[i]);
                // Rotated circle tiles are shifted by the x from unpackX and by the y held as
                // float bits in the low 32 bits of vaxis. They are then rotated about the origin
                // by tile.rotation, which is in radians.
                if (tile.isCircleType() && tile.rotation != 0.0F) {
                    path.computeBounds(tileRect, true);
                    long laxis = FixedMath.pack(tileRect.centerX(), tileRect.centerY());
                    long vaxis = FixedMath.combine(1, FixedMath.rotate(laxis, tile.rotation), laxis);
                    tileMatrix.reset();
                    tileMatrix.postRotate((float) Math.toDegrees(tile.rotation));
                    path.offset(FixedMath.unpackX(vaxis), Float.intBitsToFloat((int) vaxis));
                    path.transform(tileMatrix);
                }
                canvas.drawPath(path, paint);
            }
        }

        // Detaches the bitmap from the canvas before it is handed to the UI thread.
        canvas.setBitmap(null);
        activity.runOnUiThread(new DispatchRunnable(this, bitmap, 9));
        // Saving happens on this thread after the UI post, so the UI-thread delivery may run
        // before the file is written.
        if (outputPath != null) {
            AppUtils.saveBitmap(outputPath, bitmap);
        }
    }
}
