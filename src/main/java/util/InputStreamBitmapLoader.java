/*
 * Reads the stream three times from one mark: once for the EXIF orientation, once for the bounds
 * only, and once for the pixels. Between these reads it picks a power-of-two sample size from the
 * strategy's scale factor, and after rotating, it resizes to the exact target. Every bitmap it
 * stops using goes back to the pool.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder for photo streams: a mutable ARGB_8888 bitmap, turned upright by its EXIF orientation,
 * decoded sampled down by a power of two and then scaled to the size the request's downsample strategy
 * gives. Streams that BitmapFactory can't read are left to Glide's own decoders.
 */
public class InputStreamBitmapLoader implements ResourceDecoder<InputStream, Bitmap> {
    /**
     * ExifInterface and the bounds pass must together read no more than this many bytes, or the
     * resets after them can fail with an IOException.
     */
    private static final int MARK_LIMIT = 10 * 1024 * 1024;

    private final BitmapPool bitmapPool;

    public InputStreamBitmapLoader(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // Every stream is accepted here; decode declines an unreadable one by returning null.
        return true;
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        // The mark has to come before ExifInterface reads, so that both resets return to the first
        // byte.
        source.mark(MARK_LIMIT);
        int orientation = new ExifInterface(source).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        source.reset();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(source, null, decodeOptions);
        source.reset();
        // A header that BitmapFactory can't parse leaves both sizes at zero or less.
        if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0) {
            return null;
        }
        // the request's size is upright: compare it with the photo as it will be shown
        boolean turned = TransformationUtils.getExifOrientationDegrees(orientation) % 180 != 0;
        // For 90° and 270° orientations, the stored width and height swap. For example, a
        // 3000x4000 sensor image tagged 90° is treated as 4000 wide and 3000 high.
        int sourceWidth = turned ? decodeOptions.outHeight : decodeOptions.outWidth;
        int sourceHeight = turned ? decodeOptions.outWidth : decodeOptions.outHeight;
        decodeOptions.inSampleSize = 1;
        float scale = 1;
        if (width > 0 && height > 0) {
            DownsampleStrategy strategy = options.get(DownsampleStrategy.OPTION);
            scale = strategy.getScaleFactor(sourceWidth, sourceHeight, width, height);
            // This takes the largest power of two not above 1/scale. For example, scale 0.3 gives
            // 1/0.3 = 3.33, then int 3, then highestOneBit 2. Any scale above 1 gives int 0 and
            // highestOneBit 0, so max raises it to 1.
            decodeOptions.inSampleSize = Math.max(1, Integer.highestOneBit((int) (1 / scale)));
            if (strategy.getSampleSizeRounding(sourceWidth, sourceHeight, width, height)
                    == DownsampleStrategy.SampleSizeRounding.MEMORY && decodeOptions.inSampleSize * scale < 1) {
                decodeOptions.inSampleSize *= 2;
            }
        }
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inMutable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(source, null, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        // When no rotation is needed, rotateImageExif returns the same bitmap. Otherwise the
        // original is no longer needed and goes back to the pool.
        Bitmap upright = TransformationUtils.rotateImageExif(bitmapPool, bitmap, orientation);
        if (upright != bitmap) {
            bitmapPool.put(bitmap);
        }
        // the sampled bitmap brought to the size the strategy gives
        int targetWidth = Math.max(1, Math.round(sourceWidth * scale));
        int targetHeight = Math.max(1, Math.round(sourceHeight * scale));
        if (upright.getWidth() != targetWidth || upright.getHeight() != targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(upright, targetWidth, targetHeight, true);
            // After scaling, the unscaled bitmap is handed back to the pool.
            bitmapPool.put(upright);
            upright = scaled;
        }
        // The resource returns the bitmap to the same pool when Glide releases it.
        return BitmapResource.obtain(upright, bitmapPool);
    }
}
