/*
 * Decodes a whole WebP stream into a WebpImage and composes its animated frames onto one full-size
 * bitmap, following each frame's blend and dispose flags. getFrameBitmap returns the frame already
 * composed or a cached snapshot. Otherwise it recomposes forward from the nearest usable starting
 * frame, using drawFrame to place pixels and fillFrameRect to clear areas. Snapshots of every
 * tenth frame are kept so a far seek need not restart at frame 0. draw scales currentBitmap, which
 * is frame 0 after construction, into the bounds.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.integration.webp.WebpFrame;
import com.bumptech.glide.integration.webp.WebpFrameInfo;
import com.bumptech.glide.integration.webp.WebpImage;

import java.io.IOException;
import java.io.InputStream;

public final class WebpDrawable extends Drawable {

    /**
     * Canvas save count taken at construction and restored before every recomposition.
     */
    public final int saveCount;
    public final WebpImage image;
    public final Canvas canvas;
    public final Paint bitmapPaint;
    public final Paint clearPaint;
    public final Rect srcRect;
    public final Rect dstRect;
    /**
     * Target of all composition through canvas; it is reused, so a returned reference is
     * overwritten by the next recomposition.
     */
    public final Bitmap frameBitmap;
    /**
     * Scratch bitmap that receives one frame's pixels before they are copied to that frame's
     * offset.
     */
    public final Bitmap renderBitmap;
    public final WebpFrameInfo[] frameInfos;
    /**
     * Slot k holds an immutable copy of frame k times cacheInterval, filled the first time that
     * frame is composed.
     */
    public final Bitmap[] frameCache;
    public final int cacheInterval;
    public Bitmap currentBitmap;
    /**
     * Index of the frame held in frameBitmap, or -1 when it holds none.
     */
    public int currentFrame;

    public WebpDrawable(InputStream input) throws IOException {
        int inputLength = input.available();
        byte[] inputContent = new byte[inputLength];
        int readBytes = input.read(inputContent);
        // The whole stream is read with a single read call sized by available(), and any shortfall
        // is reported as an IOException.
        if (readBytes != inputLength) {
            throw new IOException("can not read all content of stream");
        }
        image = WebpImage.create(inputContent);
        clearPaint = new Paint();
        clearPaint.setColor(0);
        clearPaint.setStyle(Paint.Style.FILL);
        // A transparent color with SRC mode makes drawn rectangles replace pixels with
        // transparency instead of blending over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        frameInfos = new WebpFrameInfo[image.getFrameCount()];
        frameInfos[0] = image.getFrameInfo(0);

        for (int i = 1; i < image.getFrameCount(); i++) {
            frameInfos[i] = image.getFrameInfo(i);
        }

        currentFrame = -1;
        frameBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        renderBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frameBitmap);
        saveCount = canvas.getSaveCount();
        // Every tenth frame is kept as a cached bitmap
        int cacheCount = (int) Math.ceil((float) image.getFrameCount() / 10.0F);
        cacheInterval = cacheCount > 0 ? 10 : 0;
        frameCache = new Bitmap[cacheCount];
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, so scaling in draw is filtered.
        bitmapPaint = new Paint(2);
        srcRect = new Rect();
        dstRect = new Rect();
        // With currentFrame at -1, this composes frame 0 from scratch and, since 0 is a cache
        // index, stores it in slot 0.
        currentBitmap = getFrameBitmap(0);
    }

    public final int cacheIndex(int idx) {
        int i = idx / cacheInterval;
        // For example, with interval 10 and 3 slots, idx 20 maps to slot 2, while 25 and 30 both
        // give -1.
        return cacheInterval > 0 && idx >= 0 && idx % cacheInterval == 0 && i < frameCache.length ? i : -1;
    }

    public final void fillFrameRect(Canvas canvas, WebpFrameInfo frameInfo) {
        int x = frameInfo.xOffset;
        int y = frameInfo.yOffset;
        int w = frameInfo.width;
        int h = frameInfo.height;
        canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), clearPaint);
    }

    public final Bitmap getFrameBitmap(int idx) {
        if (idx == currentFrame) {
            return frameBitmap;
        } else {
            if (cacheIndex(idx) >= 0 && frameCache[cacheIndex(idx)] != null) {
                int cachedIndex = cacheIndex(idx);
                Bitmap cached = cachedIndex >= 0 ? frameCache[cachedIndex] : null;
                if (cached == null) {
                    throw new IllegalStateException("cache can not be null");
                } else {
                    return cached;
                }
            } else {
                // The previous frame index is kept as a possible starting point, and currentFrame
                // stays -1 while frameBitmap is being changed.
                int currentReuse = currentFrame;
                currentFrame = -1;
                canvas.restoreToCount(saveCount);
                boolean reuse;
                int frameRenderedLastTime;
                if (!isKeyFrame(idx)) {
                    // Walk back to the nearest frame that can serve as a starting point
                    frameRenderedLastTime = idx - 1;

                    // Going backwards, the search stops at whichever comes first: the frame still
                    // in frameBitmap, a cached frame, a key frame, or frame 0.
                    while (true) {
                        if (frameRenderedLastTime < 0) {
                            frameRenderedLastTime = 0;
                            break;
                        }

                        if (frameRenderedLastTime == currentReuse) {
                            break;
                        }

                        reuse = cacheIndex(frameRenderedLastTime) >= 0 && frameCache[cacheIndex(frameRenderedLastTime)] != null;
                        if (reuse || isKeyFrame(frameRenderedLastTime)) {
                            break;
                        }

                        --frameRenderedLastTime;
                    }
                } else {
                    frameRenderedLastTime = idx;
                }

                reuse = isKeyFrame(frameRenderedLastTime);
                int cacheIndex = cacheIndex(frameRenderedLastTime);
                boolean reuseFromCache = cacheIndex >= 0 && frameCache[cacheIndex] != null;
                boolean reuseFromLastFrame = frameRenderedLastTime == currentReuse;
                // The bitmap is wiped when composing restarts at a key frame that is not already
                // present, or from a snapshot, which is then painted in full.
                if ((reuse && !reuseFromLastFrame) || reuseFromCache) {
                    frameBitmap.eraseColor(0);
                    if (reuseFromCache) {
                        int reuseIndex = cacheIndex(frameRenderedLastTime);
                        Bitmap reuseBitmap = reuseIndex >= 0 ? frameCache[reuseIndex] : null;
                        if (reuseBitmap == null) {
                            throw new IllegalStateException("cache can not be null");
                        }

                        canvas.drawBitmap(reuseBitmap, 0.0F, 0.0F, null);
                    }
                }

                WebpFrameInfo[] frameInfos = this.frameInfos;
                WebpFrameInfo frameInfo;
                // When the start frame's pixels are already in place, only its disposal is applied
                // and drawing resumes at the next frame; otherwise the loop draws the start frame
                // too. For example, with frame 12 composed and frames 13 to 15 not key frames, a
                // request for 15 disposes 12, draws 13 and 14 in the loop, then draws 15 after it.
                if (reuseFromCache || reuseFromLastFrame) {
                    frameInfo = frameInfos[frameRenderedLastTime];

                    if (frameInfo.disposeBackgroundColor) {
                        fillFrameRect(canvas, frameInfo);
                    }
                    frameRenderedLastTime += 1;
                }

                for (; frameRenderedLastTime < idx; frameRenderedLastTime++) {
                    frameInfo = frameInfos[frameRenderedLastTime];
                    // A frame that does not blend first clears its own rectangle, and a frame
                    // flagged to dispose clears it again after drawing, as the frames after it
                    // expect.
                    if (!frameInfo.blendPreviousFrame) {
                        fillFrameRect(canvas, frameInfo);
                    }

                    drawFrame(canvas, frameRenderedLastTime);
                    if (frameInfo.disposeBackgroundColor) {
                        fillFrameRect(canvas, frameInfo);
                    }
                }

                frameInfo = frameInfos[idx];
                // The requested frame is drawn without its disposal, which is applied only when a
                // later frame starts from it.
                if (!frameInfo.blendPreviousFrame) {
                    fillFrameRect(canvas, frameInfo);
                }

                drawFrame(canvas, idx);
                currentFrame = idx;
                int cacheSlot = cacheIndex(idx);
                if (cacheSlot >= 0) {
                    // Cached frames return early above, so reaching here with a filled slot breaks
                    // the cache invariant and throws.
                    if (frameCache[cacheSlot] != null) {
                        throw new IllegalStateException(cacheSlot + " should be null " + idx);
                    }

                    // The copy is immutable, so later composition into frameBitmap leaves the
                    // snapshot unchanged.
                    Bitmap cache = frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    frameCache[cacheSlot] = cache;
                }

                return frameBitmap;
            }
        }
    }

    public final boolean isFullFrame(WebpFrameInfo info) {
        return info.xOffset == 0 && info.yOffset == 0 && info.width == image.getWidth() && info.height == image.getHeight();
    }

    @Override
    public final void draw(Canvas canvas) {
        Bitmap bitmap = this.currentBitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Rect src = this.srcRect;
        src.set(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, src, this.getBounds(), this.bitmapPaint);
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.image.getHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.image.getWidth();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public final boolean isKeyFrame(int idx) {
        // A key frame needs no earlier pixels: it is frame 0, a full-size frame that does not
        // blend, or the frame after a full-size frame that disposes to background.
        // Short-circuiting keeps idx - 1 from being read when idx is 0.
        return idx == 0 || !this.frameInfos[idx].blendPreviousFrame && this.isFullFrame(this.frameInfos[idx]) || this.frameInfos[idx - 1].disposeBackgroundColor && this.isFullFrame(this.frameInfos[idx - 1]);
    }

    public final void drawFrame(Canvas canvas, int idx) {
        Rect dstRect = this.dstRect;
        Rect srcRect = this.srcRect;
        WebpFrameInfo info = this.frameInfos[idx];
        int width = info.width;
        int height = info.height;
        int left = info.xOffset;
        int top = info.yOffset;
        WebpFrame frame = this.image.getFrame(idx);
        try {
            Bitmap renderBitmap = this.renderBitmap;
            renderBitmap.eraseColor(0);
            frame.renderFrame(width, height, renderBitmap);
            srcRect.set(0, 0, width, height);
            dstRect.set(left, top, left + width, top + height);
            // The frame is rendered at the scratch origin and then copied to its offset in the
            // composed image.
            canvas.drawBitmap(renderBitmap, srcRect, dstRect, null);
        } catch (IllegalStateException e) {
            // A failed render is logged and the frame is skipped; dispose in the finally block
            // releases the frame on both paths.
            Log.e("z", "Rendering of frame failed. Frame number: " + idx);
        } finally {
            frame.dispose();
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha and color filter act through bitmapPaint, so they affect only draw.
        this.bitmapPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.bitmapPaint.setColorFilter(colorFilter);
    }
}
