/*
 * Places one sticker in a frame and on a timeline, with a center position, size, rotation and
 * radius, shown over an inclusive time range. toSourceTime maps timeline time into that range and
 * drops the render caches when the time falls outside it. draw then builds an export drawable on
 * first use and reuses it across frames, sending software Lottie output through an offscreen
 * bitmap. Parceling keeps the layout but not the SVG or the caches.
 */
package com.calvotor.daguerre.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.daguerre.model.RangeInfo;

import svg.SvgDocument;

import config.ConfigHolder;
import config.StyleConfig;

import app.collage.LongSpan;

import app.display.AppUtils;
import app.display.ReplaceSpan;

public class StickerInfo implements RangeInfo {
    public final Sticker sticker;
    public final CGPoint position;
    public final CGSize size;
    public final float rotate;
    public final long time;
    public final LongSpan range;

    public final float radius;
    public final float originX, originY;

    public final SvgDocument svg;
    /**
     * Render state that draw sets on first use and toSourceTime clears; it is never parceled or
     * copied by scale.
     */
    public Drawable drawable;
    public ReplaceSpan layerCache;

    public StickerInfo(Sticker sticker, CGPoint position, CGSize size, float rotate, long time, float originX, float originY, float radius, SvgDocument svg, LongSpan range) {
        this.sticker = sticker;
        this.position = position;
        this.size = size;
        this.rotate = rotate;
        this.time = time;
        this.originX = originX;
        this.originY = originY;
        this.radius = radius;
        this.svg = svg;
        this.range = range;
    }

    @Override
    public void reset() {
        // nothing to reset
    }

    /**
     * Position goes through CGPoint.scale, and size and radius are multiplied by s, so s = 2 turns
     * 100x50 with radius 8 into 200x100 with radius 16; rotation, origin, time and range are kept.
     */
    public StickerInfo scale(float s) {
        CGPoint p = CGPoint.scale(position, s);
        CGSize cgSize = new CGSize(size.width * s, size.height * s);
        float r = radius * s;
        return new StickerInfo(sticker, p, cgSize, rotate, time, originX, originY, r, svg, range);
    }

    @Override
    public CGPoint getCenter() {
        return position;
    }

    @Override
    public CGSize getSize() {
        return size;
    }

    @Override
    public float getRotate() {
        return rotate;
    }

    @Override
    public long toSourceTime(long time) {
        // Both range ends are inclusive. Outside them the caches are dropped so the next visible
        // frame rebuilds them, and -1 is returned.
        if (time < range.start || time > range.end) {
            drawable = null;
            layerCache = null;
            return -1;
        }
        // With range 1000..5000, time 1500 gives source time 500.
        return time - range.start;
    }

    @Override
    public void draw(Context context, Canvas canvas, RectF region, long sourceTime) {

        // Built once at the size of the first region; later calls keep those bounds until
        // toSourceTime clears the drawable.
        if (drawable == null) {
            CGSize size = new CGSize(region.width(), region.height());
            drawable = sticker.createDrawable(context, size, true);
            // A null result throws here, and a vector StickerObj, for one, always yields null.
            if (drawable == null)
                throw new IllegalStateException("can not load drawable for export " + sticker.getName(context));
            drawable.setBounds((int) region.left, (int) region.top, (int) region.right, (int) region.bottom);
        }

        // The shared style config moves the drawable to sourceTime before every draw.
        StyleConfig cfg = ConfigHolder.SHARED.impl();
        ((StyleConfig) cfg).setDrawableTime(drawable, sourceTime);

        // software rendered lottie drawables are drawn through an offscreen bitmap
        ReplaceSpan cache = layerCache;
        if (drawable instanceof LottieDrawable && ((LottieDrawable) drawable).getRenderMode() == RenderMode.SOFTWARE) {
            // Created once and stored in layerCache, so later frames reuse the same bitmap.
            if (cache == null) {
                Rect bounds = drawable.getBounds();
                Bitmap newBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(newBitmap);
                // The shift makes the drawable, which paints at its bounds, land at the bitmap's
                // origin.
                newCanvas.translate(-bounds.left, -bounds.top);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                cache = new ReplaceSpan(newCanvas, newBitmap, paint);
            }
            Canvas layerCanvas = (Canvas) cache.first;
            Bitmap layerBitmap = (Bitmap) cache.second;
            int saveCount = layerCanvas.getSaveCount();
            // Clearing to transparent keeps the previous frame from showing through.
            layerBitmap.eraseColor(0);
            drawable.draw(layerCanvas);
            // Drops any canvas state the drawable left behind, so only the initial translation
            // remains.
            layerCanvas.restoreToCount(saveCount);
            canvas.drawBitmap(layerBitmap, drawable.getBounds().left, drawable.getBounds().top, (Paint) cache.third);
        } else {
            drawable.draw(canvas);
        }
        // In the other branch cache still equals layerCache, which leaves it unchanged.
        layerCache = cache;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. svg, drawable and layerCache are not written,
        // so a restored instance has a null svg.
        dest.writeParcelable(sticker, flags);
        position.writeToParcel(dest, flags);
        size.writeToParcel(dest, flags);
        dest.writeFloat(rotate);
        dest.writeLong(time);
        dest.writeFloat(originX);
        dest.writeFloat(originY);
        dest.writeFloat(radius);
        dest.writeLong(range.start);
        dest.writeLong(range.end);
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    public StickerInfo(Parcel in) {
        sticker = (Sticker) in.readParcelable(Sticker.class.getClassLoader());
        position = new CGPoint(in);
        size = new CGSize(in);
        rotate = in.readFloat();
        time = in.readLong();
        originX = in.readFloat();
        originY = in.readFloat();
        radius = in.readFloat();
        range = new LongSpan(in);
        svg = null;
    }
}
