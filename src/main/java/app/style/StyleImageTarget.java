/*
 * Receives one image slot of a batch loaded through Glide. Once no slot is still pending, it
 * either hands the whole image array to a consumer or prepares and queues a style render. All
 * targets of a batch share the states and images arrays, and in render mode the sizes array too;
 * each target writes only its own index. A state of 1 marks a pending slot, 2 a loaded one and -1
 * a failed one. The callback that leaves no slot at 1 runs the batch: it scales the photos, fills
 * in missing sizes and style resources, checks the inputs and enqueues a StyleApplyTask on
 * RenderScheduler.
 */
package app.style;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.constraintlayout.widget.x_2;
import androidx.media3.exoplayer.c0_2;

import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import java.util.Arrays;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.display.AppUtils;
import app.display.BitmapOps;
import render.RenderScheduler;

public final class StyleImageTarget extends CustomTarget<Object> {
    public final int index;
    /**
     * Shared with the other targets of the batch; tryRender waits while any entry is still 1.
     */
    public final int[] states;
    public final Object[] images;
    public final CGSize[] sizes;
    public final c0_2 consumer;
    public final StyleConfig config;
    public final int resId;
    public final Resources resources;

    /**
     * Consumer mode has no sizes, config or fallback resource, so tryRender only passes the images
     * on.
     */
    public StyleImageTarget(int index, int[] states, Object[] images, c0_2 consumer) {
        super();
        this.index = index;
        this.states = states;
        this.images = images;
        this.sizes = null;
        this.consumer = consumer;
        this.config = null;
        resId = 0;
        resources = null;
    }

    /**
     * Render mode: resId names a fallback drawable for failed loads, and 0 means there is none.
     */
    public StyleImageTarget(int index, int resId, Resources r, int[] states, Object[] images, CGSize[] sizes, StyleConfig config) {
        super();
        this.index = index;
        this.states = states;
        this.images = images;
        this.sizes = sizes;
        consumer = null;
        this.config = config;
        this.resId = resId;
        resources = r;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (resId != 0 && resources != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
            CGSize size = new CGSize(bitmap.getWidth(), bitmap.getHeight());
            sizes[index] = size;
            // square, even-sized canvas holding the decoded fallback image
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Rounds down to an even side. For example, a 301x200 fallback gets a 300x300 canvas,
            // while sizes keeps the 301x200 it was decoded at.
            int side = max - max % 2;
            Bitmap square = Bitmap.createBitmap(side, side,
                    bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
            BitmapOps.drawInto(bitmap, square);
            images[index] = square;
        }
        // The slot is marked failed even without a fallback, which makes the batch count as a
        // retake in tryRender.
        states[index] = -1;
        tryRender();
    }

    @Override
    public void onResourceReady(Object d, Transition loadInfo) {
        states[index] = 2;
        images[index] = d;
        tryRender();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    public void tryRender() {
        // Every slot's callback calls this, so the work below runs only once no slot is left
        // pending.
        for (int state : states) {
            if (state == 1) {
                return;
            }
        }
        Object[] images = this.images;
        if (consumer != null) {
            consumer.b(images);
            return;
        }
        StyleConfig config = this.config;
        if (config != null) {
            // Any failed slot marks the render as a retake, whether or not a fallback image
            // replaced it.
            boolean isRetake = false;
            for (int state : states) {
                if (state == -1) {
                    isRetake = true;
                    break;
                }
            }
            int count = config.count;
            int targetSize = config.targetSize;
            PhotoAsset[] assets = config.assets;
            Activity activity = config.activity;
            StyleRequest request = config.request;
            // In render mode the shared array must be a Bitmap[] at runtime, or this cast throws
            // ClassCastException.
            Bitmap[] bitmaps = (Bitmap[]) images;

            // split incoming bitmaps into two parts:
            // photos (first count entries) and the remaining style resource bitmaps
            Bitmap[] sourceBitmaps = Arrays.copyOf(bitmaps, count);
            Bitmap[] resBitmaps = Arrays.copyOfRange(bitmaps, count, bitmaps.length);

            CGSize[] sizes = this.sizes;
            for (int i = 0; i < sourceBitmaps.length; i++) {
                Bitmap photo = sourceBitmaps[i];
                CGSize size = sizes[i];
                // Photos that are not exactly targetSize square are stretched to it, and the known
                // size is scaled by the same per-axis factors. For example, a 200x100 photo with
                // targetSize 400 scales by 2 and 4.
                if (photo != null && (photo.getWidth() != targetSize || photo.getHeight() != targetSize)) {
                    if (size != null) {
                        float target = targetSize;
                        size.scaleXY(target / photo.getWidth(), target / photo.getHeight());
                    }
                    sourceBitmaps[i] = Bitmap.createScaledBitmap(sourceBitmaps[i], targetSize, targetSize, true);
                }
                // A slot without a recorded size takes the asset's own size, scaled so that its
                // longest side matches targetSize.
                if (size == null) {
                    assets[i].resolve(activity);
                    CGSize assetSize = assets[i].getSize();
                    assetSize.scaleBy(targetSize / assetSize.maxSide());
                    sizes[i] = assetSize;
                }
            }

            String error = null;
            x_2 styleResources = request.styleResources;
            int resCount = styleResources.c;
            // The checks run in order and keep only the first problem found; any problem stops the
            // render with an AssertionError.
            if (sourceBitmaps.length != request.photos.length || AppUtils.containsTile(sourceBitmaps, null)) {
                error = "invalid source image";
            } else if (sizes.length != sourceBitmaps.length || AppUtils.containsTile(sizes, null)) {
                error = "invalid image size";
            } else if (resBitmaps.length != resCount) {
                error = "invalid style resource count";
            } else {
                for (int i = 0; i < resCount; i++) {
                    int resId = ((int[]) styleResources.d)[i];
                    // Only resources with a nonzero id that are not yet loaded are decoded here.
                    // The first decode reads only the bounds, to fit the target within
                    // request.maxSize.
                    if (resId != 0 && resBitmaps[i] == null) {
                        Context context = request.context;
                        int maxSize = request.maxSize;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(context.getResources(), resId, options);
                        CGSize size = new CGSize(options.outWidth, options.outHeight);
                        size.scaleBy(maxSize / size.maxSide());
                        size.round();
                        int outHeight = options.outHeight;
                        int outWidth = options.outWidth;
                        // largest power-of-two sample size that keeps the decoded image at least the target size
                        int sampleSize;
                        if (outHeight > size.height || outWidth > size.width) {
                            int halfHeight = outHeight / 2;
                            int halfWidth = outWidth / 2;
                            // Example: a 4000x3000 resource with maxSize 1000 targets 1000x750.
                            // The halves are 2000x1500; the loop passes at 1 and 2 and ends at 4,
                            // where 500 is below 1000. The decode then yields 1000x750 before the
                            // exact rescale.
                            for (sampleSize = 1; halfHeight / sampleSize >= size.height && halfWidth / sampleSize >= size.width; sampleSize *= 2) {
                            }
                        } else {
                            sampleSize = 1;
                        }
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = sampleSize;
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

                        if (bitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) size.width, (int) size.height, true);
                        }
                        // A failed decode stops the loop, and the error names the style and the
                        // resource index.
                        if (bitmap == null) {
                            error = request.style.styleName + " invalid style resource " + i;
                            break;
                        }
                        resBitmaps[i] = bitmap;
                    }
                }
            }
            if (error != null) {
                throw new AssertionError(error);
            }

            // The render is dropped when PhotoAsset.isStale reports that the view's style-id tag
            // no longer matches this request's styleTag.
            if (PhotoAsset.isStale((View) request.viewRef.get(), R.id.tag_key_style_id, request.styleTag)) {
                return;
            }
            int seq = RenderScheduler.getInstance().enqueue(
                    new StyleApplyTask(request, sourceBitmaps, sizes, resBitmaps, isRetake));
            // The sequence number from the queue is kept on the render view under
            // tag_key_style_render_req.
            request.renderView.setTag(R.id.tag_key_style_render_req, Integer.valueOf(seq));
        }
    }
}
