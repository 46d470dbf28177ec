/*
 * Composes a style onto an output bitmap on the CPU. render paints the background first, then each
 * image centre-cropped to cover its layout tile scaled to the output size, then every non-null
 * handle stretched over the whole output. blur and filter prepare images: blur only shrinks an
 * image, leaving the stretch to the draw, and filter applies one colour matrix chosen by the
 * filter's id and weighted by its intensity. drawFilled is the crop-to-cover step that both the
 * background and the tiles use.
 */
package stylerender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import app.collage.CollageFrameTile;
import filters.FilterTypes;

import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.style.BackgroundInfo;

/**
 * Draws a style on the CPU: the background, each image into its tile, then the style's own
 * images over the whole output.
 */
public final class StyleRenderer {

    public static Bitmap render(StyleContext context, Bitmap[] images, Bitmap output, int[] intValues, Bitmap[] handles) {
        Canvas canvas = new Canvas(output);
        RectF full = new RectF(0, 0, output.getWidth(), output.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BackgroundInfo background = context.background;
        switch (background.getType()) {
            case BackgroundInfo.TYPE_SOLID_COLOR:
                canvas.drawColor(background.getValue());
                break;
            case BackgroundInfo.TYPE_GRADIENT:
                paint.setShader(new LinearGradient(0, 0, 0, full.bottom, background.getValue(), background.getExtra(), Shader.TileMode.CLAMP));
                canvas.drawRect(full, paint);
                paint.setShader(null);
                break;
            case BackgroundInfo.TYPE_FILTER:
                // A filter background is a blurred copy of the first image, so images must hold at
                // least one bitmap here.
                drawFilled(canvas, blur(images[0], background.getValueOrDefault()), full, paint);
                break;
            case BackgroundInfo.TYPE_DEFAULT_IMAGE:
                Bitmap image = BitmapFactory.decodeResource(DaguerreApp.instance.getResources(), background.getValue());
                if (image != null) {
                    drawFilled(canvas, image, full, paint);
                    break;
                }
            // A resource that fails to decode falls through to this white fill, like an unknown
            // background type.
            default:
                canvas.drawColor(Color.WHITE);
        }

        // Tile bounds are in layout units; with a layout 1000 wide and an output 2000 wide, a tile
        // at x 100 of width 400 lands on pixels 200 to 1000.
        float scaleX = output.getWidth() / context.layout.size.width;
        float scaleY = output.getHeight() / context.layout.size.height;
        CollageFrameTile[] tiles = context.layout.tiles;
        // The loop stops at the shorter of tiles and images, so surplus tiles stay background and
        // surplus images are ignored.
        for (int i = 0; i < tiles.length && i < images.length; i++) {
            CGRect rect = tiles[i].bounds;
            RectF dst = new RectF(rect.originX * scaleX, rect.originY * scaleY,
                    (rect.originX + rect.width) * scaleX, (rect.originY + rect.height) * scaleY);
            drawFilled(canvas, images[i], dst, paint);
        }

        if (handles != null) {
            for (Bitmap handle : handles) {
                if (handle != null) {
                    // A null source rectangle draws the whole handle stretched to the output,
                    // whatever its aspect ratio.
                    canvas.drawBitmap(handle, null, full, paint);
                }
            }
        }
        return output;
    }

    /** A blur of the image: scaled down by the radius, to be stretched back where it is drawn. */
    public static Bitmap blur(Bitmap image, int radius) {
        // The clamp avoids division by zero; a 1000x600 image with radius 8 becomes 125x75, and
        // the smoothing of the later stretch gives the blur.
        radius = Math.max(1, radius);
        return Bitmap.createScaledBitmap(image,
                Math.max(1, image.getWidth() / radius), Math.max(1, image.getHeight() / radius), true);
    }

    /**
     * The colour filter of params at its intensity, drawn on the CPU into output when that has the
     * image's size, else into a new bitmap: the choices PhotoAsset.createEffectStack makes for the
     * GPU, as colour matrices.
     */
    public static Bitmap filter(Bitmap image, FilterParams params, Bitmap output) {
        // The caller's bitmap is reused only when its size matches the image's exactly.
        if (output == null || output.getWidth() != image.getWidth() || output.getHeight() != image.getHeight()) {
            output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        }
        float intensity = params.intensity;
        ColorMatrix matrix = new ColorMatrix();
        // An id with no case here keeps the identity matrix, so the image is copied unchanged.
        switch (FilterTypes.getAll()[params.filterType].id) {
            case FilterTypes.MONO: matrix.setSaturation(1.0f - intensity); break;
            case FilterTypes.SEPIA: {
                // Sepia blends the identity, weighted by k, with a sepia matrix weighted by
                // intensity; intensity 0 leaves colours as they are.
                float k = 1.0f - intensity;
                matrix.set(new float[]{
                        k + intensity * 0.3588f, intensity * 0.7044f, intensity * 0.1368f, 0, 0,
                        intensity * 0.2990f, k + intensity * 0.5870f, intensity * 0.1140f, 0, 0,
                        intensity * 0.2392f, intensity * 0.4696f, k + intensity * 0.0912f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            }
            case FilterTypes.VIVID: matrix.setSaturation(1.0f + intensity); break;
            case FilterTypes.FADE: {
                // Fade lowers contrast about mid-grey: at intensity 1, c is 0.5 and t is 63.75, so
                // 0 maps to 63.75, 255 to 191.25, and 127.5 stays put.
                float c = 1.0f - 0.5f * intensity, t = 127.5f * (1.0f - c);
                matrix.set(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
                break;
            }
            // warmer: more red, less blue; cooler the other way
            case FilterTypes.WARM: matrix.setScale(1.0f + 0.15f * intensity, 1.0f, 1.0f - 0.15f * intensity, 1.0f); break;
            case FilterTypes.COOL: matrix.setScale(1.0f - 0.15f * intensity, 1.0f, 1.0f + 0.15f * intensity, 1.0f); break;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Erasing first keeps the reused bitmap's old pixels from showing through the image's
        // transparent areas.
        output.eraseColor(Color.TRANSPARENT);
        new Canvas(output).drawBitmap(image, 0, 0, paint);
        return output;
    }

    /** Draws the middle of the bitmap that has dst's aspect ratio, scaled to cover dst. */
    private static void drawFilled(Canvas canvas, Bitmap bitmap, RectF dst, Paint paint) {
        // The larger ratio makes the bitmap cover dst; a 400x300 bitmap into 200x200 gives scale
        // 0.667, so w and h are 300, left 50 and top 0, drawing the middle square.
        float scale = Math.max(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight());
        int w = Math.round(dst.width() / scale);
        int h = Math.round(dst.height() / scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h), dst, paint);
    }
}
