/*
 * Places one sticker on a video as an immutable record of sticker, position, size, rotation,
 * opacity, scale and playback time span, exposed through RangeInfo so the video code can test
 * visibility at a timestamp and fetch the sticker's bitmap. scaled derives a resized copy rather
 * than changing this one. Parceling writes the sticker and its geometry but not the vector
 * document, so an unparceled instance always has a null vectorDocument.
 */
package com.calvotor.style.daguerre.sticker;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.video.RangeInfo;

import java.io.IOException;

import app.collage.LongSpan;
import svg.SvgDocument;

public class StickerInfo
    implements RangeInfo
{
    public final Sticker sticker;
    public final CGPoint center;
    public final CGSize size;
    public final float rotation;
    public final long startTime;
    public final float opacity;
    public final float offsetY;
    public final float scale;
    /**
     * Inclusive playback window; when null, isInRange is false for every timestamp.
     */
    public final LongSpan timeRange;
    public final SvgDocument vectorDocument;

//#region construction

    public StickerInfo(Sticker sticker, CGPoint center, CGSize size, float rotation, long startTime, float opacity, float offsetY, float scale, SvgDocument vectorDocument, LongSpan timeRange)
    {
        this.sticker = sticker;
        this.center = center;
        this.size = size;
        this.rotation = rotation;
        this.startTime = startTime;
        this.opacity = opacity;
        this.offsetY = offsetY;
        this.scale = scale;
        this.vectorDocument = vectorDocument;
        this.timeRange = timeRange;
    }
//#endregion

//#region public methods

    public StickerInfo scaled(float factor)
    {
        // Center and size go through CGPoint.scale and CGSize.scale, and scale is multiplied by
        // the same factor, so a scale of 1.5 with factor 2 becomes 3. Rotation, offsetY, timing
        // and the document carry over unchanged.
        return new StickerInfo(sticker, CGPoint.scale(center, factor), CGSize.scale(size, factor), rotation, startTime, opacity, offsetY, scale * factor, vectorDocument, timeRange);
    }
//#endregion

//#region implements RangeInfo

    @Override
    public boolean isInRange(long playbackTimestamp)
    {
        // Both ends are inclusive: with a range of 1000 to 2000, timestamps 1000 and 2000 are in
        // range and 2001 is not.
        return timeRange != null && playbackTimestamp >= timeRange.start && playbackTimestamp <= timeRange.end;
    }

    @Override
    public Bitmap renderBitmap(VideoEditActivity activity, long postTimestamp)
    {
        try
        {
            // Always requests the watermark variant, so a watermark VideoStickerObj returns its
            // second watermark image here.
            return sticker.renderBitmap(postTimestamp, true);
        }
        catch (IOException e)
        {
            // The checked IOException becomes an unchecked one; the activity is used only to put
            // the sticker's name in the message.
            throw new IllegalStateException("can not get sticker bitmap " + sticker.getName(activity), e);
        }
    }

    @Override
    public CGSize getSize()
    {
        return size;
    }

    @Override
    public CGPoint getPosition()
    {
        return center;
    }

    @Override
    public float getRotation()
    {
        return rotation;
    }

    @Override
    public void reset()
    {
        // Turns the sticker's frame cache back on; for VideoStickerObj this allocates a fresh,
        // empty cache array once frames are decoded.
        sticker.setCacheEnabled(true);
    }
//#endregion

//#region implements Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(sticker, flags);
        center.writeToParcel(dest, flags);
        size.writeToParcel(dest, flags);
        dest.writeFloat(rotation);
        dest.writeLong(startTime);
        dest.writeFloat(opacity);
        dest.writeFloat(offsetY);
        dest.writeFloat(scale);
        // timeRange must be non-null here, or writing its start throws; the two longs are read
        // back by LongSpan's Parcel constructor.
        dest.writeLong(timeRange.start);
        dest.writeLong(timeRange.end);
    }

    public static final Parcelable.Creator<StickerInfo> CREATOR = new Parcelable.Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel source)
        {
            return new StickerInfo(source);
        }

        @Override
        public StickerInfo[] newArray(int size)
        {
            return new StickerInfo[size];
        }
    };

    public StickerInfo(Parcel source)
    {
        // Reads in exactly the order writeToParcel writes, so both sides must change together.
        sticker = source.readParcelable(Sticker.class.getClassLoader());
        center = new CGPoint(source);
        size = new CGSize(source);
        rotation = source.readFloat();
        startTime = source.readLong();
        opacity = source.readFloat();
        offsetY = source.readFloat();
        scale = source.readFloat();
        timeRange = new LongSpan(source);
        // The document is never parceled, so a restored instance has none.
        vectorDocument = null;
    }
//#endregion
}
