/*
 * Produces the bitmap an animated WebP sticker, or a two-image watermark, shows at a given post
 * timestamp. On first use renderBitmap decodes the whole WebP and turns frame durations into
 * cumulative end times. Each call maps the wrapped timestamp to a frame and composes it onto one
 * reused bitmap. It replays frames from the nearest key frame, cached frame or last drawn frame,
 * applying each frame's blend and dispose flags. A sparse cache of copied frames, sized by
 * setupFrameCache, shortens those replays. The decode state (webpImage, frameBitmap, lastFrame,
 * frameCache) is shared mutable state with no synchronization, so calls must not overlap.
 */
package com.calvotor.style.daguerre.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Parcel;
import android.util.Log;

import com.bumptech.glide.integration.webp.WebpFrame;
import com.bumptech.glide.integration.webp.WebpImage;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import svg.SvgDocument;

public class VideoStickerObj
        implements Sticker
{
    public final int resId;
    public final int[] watermarkResIds;
    public final boolean watermark;
    public final String sourceUrl;
    public final Sticker.StickerSource source;
    public final String filePath;

    /**
     * Transparent fill in SRC mode; clearFrameRect uses it to wipe a rectangle to full
     * transparency instead of blending over it.
     */
    public Paint paint;
    public WebpImage webpImage;
    public com.bumptech.glide.integration.webp.WebpFrameInfo[] frameInfos;
    /**
     * After decoding, holds the cumulative end time of each frame, in the units of the WebP
     * durations.
     */
    public int[] frameTimes;
    /**
     * Spacing in frames between cached frames; 0 means the cache is off.
     */
    public int cacheInterval;
    /**
     * Slot i holds the composed frame (i + 1) * cacheInterval once that frame has been drawn.
     */
    public Bitmap[] frameCache;
    /**
     * Frame whose composed image frameBitmap currently holds; -1 before the first animated render.
     */
    public int lastFrame = -1;

    public final Rect dstRect = new Rect();
    public final Rect srcRect = new Rect();
    /**
     * Composition target for animated stickers; for the watermark it holds the decoded watermark
     * image instead.
     */
    public Bitmap frameBitmap;
    /**
     * Full-size scratch bitmap that each frame is decoded into before being copied to its offset.
     */
    public Bitmap renderBuffer;
    /**
     * Records which watermark image frameBitmap holds, so a change of variant forces a reload.
     */
    public boolean watermarkVariant;

//#region construction

    public VideoStickerObj()
    {
        this.resId = 0;
        this.sourceUrl = null;
        this.filePath = null;
        this.source = StickerSource.BuiltIn;
        // Builds the watermark sticker. Index 0 is the normal image, and index 1 is used when
        // renderBitmap gets watermarkVariant true.
        this.watermarkResIds = new int[] { R.drawable.video_frame_watermark, R.drawable.video_frame_watermark_1} ;
        this.watermark = true;
    }

    public VideoStickerObj(String filePath, StickerSource source)
    {
        this.resId = 0;
        this.sourceUrl = null;
        this.filePath = filePath;
        // Any source other than BuiltIn makes renderBitmap read the WebP from filePath.
        this.source = source;
        this.watermarkResIds = null;
        this.watermark = false;
    }

    public VideoStickerObj(int resId, String sourceUrl)
    {
        // The animation is read from the raw resource resId; sourceUrl is only handed back by
        // getSourceUrl.
        this.resId = resId;
        this.sourceUrl = sourceUrl;
        this.filePath = null;
        this.source = StickerSource.BuiltIn;
        this.watermarkResIds = null;
        this.watermark = false;
    }
//#endregion

//#region implements Sticker

    @Override
    public boolean isVector()
    {
        return false;
    }

    @Override
    public boolean isBitmap()
    {
        return true;
    }

    @Override
    public boolean isBuiltIn()
    {
        return source == StickerSource.BuiltIn;
    }

    @Override
    public boolean isMask()
    {
        return false;
    }

    @Override
    public boolean isWatermark()
    {
        return watermark;
    }

    @Override
    public boolean isPrebuilt()
    {
        return false;
    }

    @Override
    public String getName(Context context)
    {
        // Uses the same last-path-segment extraction as StickerObj.getName.
        return filePath == null ? context.getResources().getResourceEntryName(resId) : filePath.replaceFirst(".*/([^/?#]+).*", "$1");
    }

    @Override
    public String getSourceUrl()
    {
        return sourceUrl;
    }

    @Override
    public Bitmap getThumbnail(Context context)
    {
        return null;
    }

    @Override
    public Bitmap getPreviewBitmap(Context context)
    {
        Bitmap bitmap = null;

        try
        {
            // Previews frame 0 of the normal variant. The result may be the shared frameBitmap,
            // which later renders overwrite; IOExceptions are logged and give null.
            bitmap = renderBitmap(0, false);
        }
        catch (IOException e)
        {
            Log.e("VideoStickerObj", "can not decode first frame", e);
        }

        return bitmap;
    }

    @Override
    public SvgDocument getSvgDocument(Context context)
    {
        return null;
    }

    @Override
    public void setCacheEnabled(boolean enabled)
    {
        setupFrameCache(enabled);
    }

    @Override
    public Bitmap renderBitmap(long postTimestamp, boolean watermarkVariant) throws IOException
    {
        // Uses the application context, so rendering needs no caller context.
        final Context context = DaguerreApp.instance.getApplicationContext();

        if (watermark)
        {
            // The watermark image is decoded once and reloaded only when the requested variant
            // differs from the one already held.
            if (frameBitmap == null || watermarkVariant != this.watermarkVariant)
            {
                if (watermarkResIds == null)
                {
                    throw new IllegalStateException("not a watermark sticker");
                }

                int resId = watermarkResIds[watermarkVariant ? 1 : 0];
                frameBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                this.watermarkVariant = watermarkVariant;
            }

            return frameBitmap;
        }

        // Only the first call decodes; later calls reuse the image, the frame tables and
        // frameBitmap.
        if (webpImage == null)
        {
            InputStream in = source == StickerSource.BuiltIn ? context.getResources().openRawResource(resId) : new FileInputStream(filePath);
            try
            {
                byte[] buffer = new byte[in.available()];
                in.read(buffer);

                webpImage = WebpImage.create(buffer);
            }
            finally
            {
                in.close();
            }

            paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            // SRC mode with a transparent color replaces pixels rather than drawing over them,
            // which is what clearing a region needs.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            // The cache starts enabled; setCacheEnabled and setActive can rebuild it later.
            setupFrameCache(true);

            // Cloned so the in-place accumulation below does not write into the array returned by
            // the library.
            frameTimes = webpImage.getFrameDurations().clone();
            frameInfos = new com.bumptech.glide.integration.webp.WebpFrameInfo[webpImage.getFrameCount()];
            // Frame 0's info is filled here because the loop starts at 1.
            frameInfos[0] = webpImage.getFrameInfo(0);

            // turn frame durations into cumulative end times
            for (int i = 1; i < frameTimes.length; ++i)
            {
                // For example, durations 100, 100, 50 become end times 100, 200, 250.
                frameTimes[i] += frameTimes[i - 1];
                frameInfos[i] = webpImage.getFrameInfo(i);
            }

            int width = webpImage.getWidth();
            int height = webpImage.getHeight();
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // Wrapping by the total duration loops the animation. With end times 100, 200, 250,
        // timestamp 620 gives 120, which is past frame 0's end of 100 and before 200, so frame 1
        // is chosen. A total duration of 0 throws ArithmeticException.
        int postTime = (int) (postTimestamp % frameTimes[frameTimes.length - 1]);
        int currentFrame = 0;

        if (postTime >= frameTimes[0])
        {
            for (int i = 1; i < frameTimes.length; ++i)
            {
                if (postTime < frameTimes[i])
                {
                    currentFrame = i;
                    break;
                }
            }

            // Guards against finding no end time above postTime; wrapping keeps non-negative times
            // below the last end time.
            if (currentFrame == 0)
            {
                throw new IllegalStateException("timestamp out of range " + postTime);
            }
        }

        // Asking again for the frame already held skips all work and returns frameBitmap as it is.
        if (currentFrame != lastFrame)
        {
            // A cached frame is returned without touching frameBitmap or lastFrame, so lastFrame
            // still describes what frameBitmap holds.
            if (isCached(currentFrame))
            {
                Bitmap cache = null;
                int cacheIndex = cacheSlot(currentFrame);

                if (cacheIndex >= 0)
                {
                    cache = frameCache[cacheIndex];
                }

                if (cache == null)
                {
                    throw new IllegalStateException("cache can not be null");
                }

                return cache;
            }

            int previousFrame = currentFrame;

            // walk back to the nearest frame that can be drawn from
            if (!isKeyFrame(previousFrame))
            {
                boolean looking = true;

                // The walk stops at the last drawn frame, a cached frame or a key frame, and it
                // always stops by frame 0, because isKeyFrame accepts frame 0.
                while (previousFrame-- > 0)
                {
                    if (previousFrame == lastFrame || isCached(previousFrame) || isKeyFrame(previousFrame))
                    {
                        looking = false;
                        break;
                    }
                }

                if (looking)
                {
                    previousFrame = 0;
                }
            }

            Canvas canvas = new Canvas(frameBitmap);

            // Starting from a key frame or a cached frame means starting from a transparent
            // canvas; the loop below then redraws that starting frame, from the cache if it is
            // cached.
            if (isKeyFrame(previousFrame) || isCached(previousFrame))
            {
                frameBitmap.eraseColor(Color.TRANSPARENT);
            }
            else if (previousFrame == lastFrame)
            {
                // lastFrame is already drawn, so only its dispose step remains.
                if (frameInfos[previousFrame].disposeBackgroundColor)
                {
                    clearFrameRect(canvas, frameInfos[previousFrame]);
                }

                ++previousFrame;
            }

            // Replays each frame before the target in order, with its blend and dispose steps, so
            // the pixels left by earlier frames are right when the target is drawn.
            while (previousFrame < currentFrame)
            {
                com.bumptech.glide.integration.webp.WebpFrameInfo frameInfo = frameInfos[previousFrame];
                if (!frameInfo.blendPreviousFrame)
                {
                    clearFrameRect(canvas, frameInfo);
                }

                if (isCached(previousFrame))
                {
                    Bitmap cache = null;
                    int cacheIndex = cacheSlot(previousFrame);

                    if (cacheIndex >= 0)
                    {
                        cache = frameCache[cacheIndex];
                    }

                    if (cache == null)
                    {
                        throw new IllegalStateException("cache can not be null");
                    }

                    // Only the starting frame can be cached here, because the walk back stops at
                    // the nearest cached frame. Drawing it over the erased canvas restores its
                    // full composed image.
                    canvas.drawBitmap(cache, 0, 0, null);
                }
                else
                {
                    drawFrame(canvas, previousFrame);
                }

                if (frameInfo.disposeBackgroundColor)
                {
                    clearFrameRect(canvas, frameInfo);
                }

                ++previousFrame;
            }

            // The target frame gets its blend step but not its dispose step; dispose is applied on
            // a later call that starts from it as lastFrame.
            com.bumptech.glide.integration.webp.WebpFrameInfo frameInfo = frameInfos[currentFrame];

            if (!frameInfo.blendPreviousFrame)
            {
                clearFrameRect(canvas, frameInfo);
            }

            drawFrame(canvas, currentFrame);
            // Recorded so the next call can continue from this frame instead of replaying from a
            // key frame.
            lastFrame = currentFrame;

            // Only freshly composed frames are stored, as a copy, so later drawing into
            // frameBitmap leaves the cached image unchanged.
            int cacheIndex = cacheSlot(currentFrame);

            if (cacheIndex >= 0)
            {
                if (frameCache[cacheIndex] == null)
                {
                    frameCache[cacheIndex] = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                else
                {
                    // Each slot is filled at most once, because a frame whose slot is already
                    // filled is returned early from the cache.
                    throw new IllegalStateException(cacheIndex + " should be null "+ currentFrame);
                }
            }
        }

        return frameBitmap;
    }
//#endregion

    @Override
    public boolean isLocked()
    {
        return false;
    }

    /**
     * An animated sticker keeps its frames only while it is shown.
     */
    @Override
    public void setActive(boolean active)
    {
        setCacheEnabled(active);
    }

//#region implements Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only identity fields are parceled; decoded frames, caches and buffers are rebuilt on
        // demand after unparceling.
        dest.writeInt(resId);
        dest.writeIntArray(watermarkResIds);
        dest.writeString(sourceUrl);
        dest.writeString(filePath);
        dest.writeString(source.name());
        dest.writeInt(watermark ? 1 : 0);
    }

    public static final Creator<VideoStickerObj> CREATOR = new Creator<VideoStickerObj>() {
        @Override
        public VideoStickerObj createFromParcel(Parcel source)
        {
            return new VideoStickerObj(source);
        }

        @Override
        public VideoStickerObj[] newArray(int size)
        {
            return new VideoStickerObj[size];
        }
    };

    public VideoStickerObj(Parcel source)
    {
        resId = source.readInt();
        // createIntArray pairs with writeIntArray and gives back null when null was written, as it
        // is for non-watermark stickers.
        watermarkResIds = source.createIntArray();
        sourceUrl = source.readString();
        filePath = source.readString();
        this.source = StickerSource.valueOf(source.readString());
        watermark = source.readInt() != 0;
    }
//#endregion

//#region public helpers

    public void setupFrameCache(boolean enabled)
    {
        // Before the first decode there is no image, so nothing changes; renderBitmap calls this
        // again once the image is decoded.
        if (webpImage != null)
        {
            // There is one slot per ten frames, rounded down. For example, 45 frames give 4 slots
            // and an interval of round(45 / 5) = 9, which caches frames 9, 18, 27 and 36. Fewer
            // than 10 frames, or disabling, gives no slots and an interval of 0.
            int cacheSize = enabled ? webpImage.getFrameCount() / 10 : 0;
            cacheInterval = cacheSize > 0 ? Math.round(webpImage.getFrameCount() / ((float) cacheSize + 1)) : 0;
            // A new array drops every previously cached frame.
            frameCache = new Bitmap[cacheSize];
        }
    }

    public boolean isFullFrame(com.bumptech.glide.integration.webp.WebpFrameInfo frameInfo)
    {
        // True when the frame covers the whole image starting at the origin.
        return frameInfo.xOffset == 0 && frameInfo.yOffset == 0 && frameInfo.width == webpImage.getWidth() && frameInfo.height == webpImage.getHeight();
    }

    public boolean isKeyFrame(int index)
    {
        // Frame 0 always counts as a key frame. Any other frame counts when it replaces the full
        // canvas without blending, or when the previous frame is full-size and cleared on dispose.
        if (index == 0)
        {
            return true;
        }

        com.bumptech.glide.integration.webp.WebpFrameInfo frameInfo = frameInfos[index];

        if (!frameInfo.blendPreviousFrame && isFullFrame(frameInfo))
        {
            return true;
        }

        frameInfo = frameInfos[index - 1];

        if (frameInfo.disposeBackgroundColor && isFullFrame(frameInfo))
        {
            return true;
        }

        return false;
    }

    public int cacheSlot(int frame)
    {
        int cacheFrame = frame - cacheInterval;

        // An interval of 0 disables the cache, and an index past the array means the frame lies
        // beyond the last slot, so both give -1.
        if (cacheInterval > 0 && cacheFrame >= 0 && cacheFrame % cacheInterval == 0)
        {
            int index = cacheFrame / cacheInterval;
            if (index < frameCache.length)
            {
                return index;
            }
        }

        return -1;
    }

    public boolean isCached(int frame)
    {
        int index = cacheSlot(frame);
        return index >= 0 && frameCache[index] != null;
    }

    public void drawFrame(Canvas canvas, int frameNumber)
    {
        com.bumptech.glide.integration.webp.WebpFrameInfo frameInfo = frameInfos[frameNumber];
        int frameWidth = frameInfo.width;
        int frameHeight = frameInfo.height;
        int offsetX = frameInfo.xOffset;
        int offsetY = frameInfo.yOffset;

        WebpFrame frame = webpImage.getFrame(frameNumber);
        try
        {
            // Allocated once at full image size and reused for every frame.
            if (renderBuffer == null)
            {
                renderBuffer = Bitmap.createBitmap(webpImage.getWidth(), webpImage.getHeight(), Bitmap.Config.ARGB_8888);
            }

            renderBuffer.eraseColor(Color.TRANSPARENT);
            // The frame is decoded into the buffer's top-left area, which srcRect selects and
            // dstRect places at the frame's offset.
            frame.renderFrame(frameWidth, frameHeight, renderBuffer);

            srcRect.set(0, 0, frameWidth, frameHeight);
            dstRect.set(offsetX, offsetY, offsetX + frameWidth, offsetY + frameHeight);

            canvas.drawBitmap(renderBuffer, srcRect, dstRect, null);
        }
        catch (IllegalStateException e)
        {
            // A failed decode is logged and the frame is skipped, so its pixels are missing from
            // the composed image.
            Log.e("VideoStickerObj", "Rendering of frame failed. Frame number: " + frameNumber);
        }
        finally
        {
            // Runs on success and on failure, releasing the frame obtained from getFrame.
            frame.dispose();
        }
    }

    public void clearFrameRect(Canvas canvas, com.bumptech.glide.integration.webp.WebpFrameInfo frameInfo)
    {
        // Because the paint uses SRC mode with a transparent color, the frame's rectangle becomes
        // fully transparent.
        canvas.drawRect(frameInfo.xOffset, frameInfo.yOffset, frameInfo.xOffset + frameInfo.width, frameInfo.yOffset + frameInfo.height, paint);
    }
//#endregion
}
