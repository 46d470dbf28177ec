/*
 * Holds the editing state of one media clip: its source Uri and duration, an optional trim, a
 * millisecond time range, a microsecond timeline offset, crop and rotation matrices, and
 * thumbnails. updateCrop fills two fit matrices, one for the target size and one for its swapped
 * width and height. rotate changes rotateMatrix. getFinalMatrix combines the fit matrix chosen by
 * orientation with the rotation into resultMatrix. For playback, buildMediaSource clips
 * cachedSource to timeRange, and the Parcel constructor rebuilds the state written by
 * writeToParcel.
 */
package com.calvotor.daguerre.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.ClippingMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import com.bumptech.glide.Glide;
import com.bumptech.glide.c_2;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvotor.daguerre.R;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.widget.BorderFrameLayout;

import app.math.FixedMath;

import app.media.track.TimeRange;

import java.util.concurrent.TimeUnit;

import transform.AffineMatrix;
import transform.TransformType;

import app.collage.LongSpan;
import app.collage.Orientation;

public class SourceTag implements Parcelable
{
    /**
     * The float bits of 0.5 sit in both the high and low 32 bits, so a long that carries two
     * floats reads this as the point (0.5, 0.5).
     */
    public static final long HALF_SCALE_BITS = ((long)Float.floatToRawIntBits(0.5f)) << 0x20 | Float.floatToRawIntBits(0.5f);

    public final long sourceKey;
    public final Uri uri;
    public Bitmap thumbnail;
    public final int uriHash;

    public final long sourceDuration;
    public long trimDuration;

    public long timeOffset;

    public final LongSpan timeRange;

    public final float alpha;

    public final CGSize size;
    public final float[] cropValues;
    public final AffineMatrix[] matrices;
    public int orientation;
    public Orientation rotation;

    public final AffineMatrix rotateMatrix;
    public final AffineMatrix resultMatrix;
    public int extraFlag;

    public String cacheKey;
    public MediaSource cachedSource;

    public int mode;

    public Bitmap[] thumbs;

    /**
     * The duration constructor sets every bit of the low 32 bits.
     */
    public long flags;
    // volume of the clip's sound in an export
    public float volume = 1.0F;

    /**
     * Spans, sizes, matrices and cropValues are deep copied, but thumbs and thumbnail share the
     * same bitmaps. The cache fields are cleared so the copy builds its own key and source.
     * timeOffset and volume are not copied, so they keep their defaults of 0 and 1.
     */
    public SourceTag(SourceTag src, Integer mode, Float alpha)
    {
        this.mode = mode != null ? mode : src.mode;
        uri = src.uri;
        sourceDuration = src.sourceDuration;
        trimDuration = src.trimDuration;
        uriHash = src.uriHash;
        sourceKey = src.sourceKey;
        this.alpha = alpha != null ? alpha : src.alpha;
        timeRange = new LongSpan(src.timeRange.start, src.timeRange.end);
        size = new CGSize(src.size);
        rotation = src.rotation;
        orientation = src.orientation;

        matrices = new AffineMatrix[]{
                new AffineMatrix(src.matrices[0]),
                new AffineMatrix(src.matrices[1])
        };
        rotateMatrix = new AffineMatrix(src.rotateMatrix);
        resultMatrix = new AffineMatrix(src.resultMatrix);
        extraFlag = src.extraFlag;
        cropValues = src.cropValues.clone();
        thumbs = src.thumbs;
        thumbnail = src.thumbnail;

        cachedSource = null;
        cacheKey = null;

        flags = src.flags;
    }

    public SourceTag(long duration, Uri uri, long sourceKey, int mode, long offset)
    {
        this.mode = mode;
        this.timeOffset = offset;
        this.uri = uri;
        this.sourceDuration = duration;
        // A trimDuration of -1 makes getDuration fall back to sourceDuration.
        trimDuration = -1;
        uriHash = uri.hashCode();
        this.sourceKey = sourceKey;
        alpha = 0f;
        timeRange = new LongSpan(0, duration);
        size = new CGSize();
        rotation = Orientation.NO_ROTATION;
        matrices = new AffineMatrix[]{
                new AffineMatrix(), new AffineMatrix()
        };
        rotateMatrix = new AffineMatrix();
        resultMatrix = new AffineMatrix();

        cropValues = new float[]{1f, 1f, 1f, 1f};
        flags = 0xffffffffL;
    }

    /**
     * Each read pairs with the write in the same position in writeToParcel. timeOffset, extraFlag,
     * volume, thumbnails and cache fields are not parcelled and come back at their defaults.
     */
    public SourceTag(Parcel src)
    {
        mode = src.readInt();
        rotation = Orientation.valueOf(src.readString());
        uri = Uri.parse(src.readString());
        uriHash = src.readInt();
        sourceKey = src.readLong();
        alpha = src.readFloat();
        timeRange = new LongSpan(src);
        size = new CGSize(src);
        orientation = src.readInt();
        cropValues = src.createFloatArray();

        matrices = new AffineMatrix[]{
                new AffineMatrix(src), new AffineMatrix(src)
        };
        rotateMatrix = new AffineMatrix(src);
        resultMatrix = new AffineMatrix(src);

        sourceDuration = src.readLong();
        trimDuration = src.readLong();
        flags = src.readLong();
    }

    public final String getCacheKey()
    {
        if (cacheKey == null)
        {
            // hashCode is not overridden, so the key mixes the Uri hash with this instance's
            // identity hash. Two tags for the same Uri therefore get different keys.
            cacheKey = Integer.toHexString(uriHash) + "_" + Integer.toHexString(hashCode());
        }

        return cacheKey;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public final BorderFrameLayout createThumbnailView(Context context, long frameTime, int width)
    {
        if (thumbs == null)
        {
            throw new IllegalStateException("thumbs not ready");
        }

        final BorderFrameLayout container = new BorderFrameLayout(context);
        final LongSpan range = timeRange;

        // The first index rounds down and the last rounds up, so partly covered frames at both
        // ends still get a thumbnail. thumbs must hold at least end entries.
        int start = (int)(range.start / frameTime);
        final int end = (int)Math.ceil((double)range.end / frameTime);
        // Example: with frameTime 1000, width 100 and a range of 1500 to 4200, start is 1 and end
        // is 5. x begins at -50, so four views sit at -50, 50, 150 and 250, and the container is
        // round(2700 * 100 / 1000) = 270 wide, cutting off the overhang.
        float x = (float)(start * frameTime - range.start) * width / frameTime;
        while (start < end)
        {
            final ImageView view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(thumbs[start++]);
            view.setX(x);
            container.addView(view);
            x += width;
        }

        container.setLayoutParams(new ViewGroup.LayoutParams(
                (int)Math.round((double)range.length() * width / frameTime),
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The cover is added last so it draws above every thumbnail, and its tag lets it be found
        // again later.
        final View cover = new View(context);
        cover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final Resources resources = context.getResources();
        cover.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.bg_clip_preview, null));
        cover.setTag(R.id.tag_key_cover);
        container.addView(cover);

        return container;
    }

    public final MediaSource buildMediaSource()
    {
        // An untrimmed range returns cachedSource as is. Any other range is wrapped in a
        // ClippingMediaSource.
        if (timeRange.start == 0 && timeRange.end == getDuration())
        {
            return cachedSource;
        }

        final MediaSource source = cachedSource;
        // timeRange is in milliseconds, so 2000 to 5000 becomes 2,000,000 to 5,000,000
        // microseconds for the clipping source.
        final long startUs = Util.msToUs(timeRange.start);
        final long endUs = Util.msToUs(timeRange.end);
        Assertions.checkArgument(startUs >= 0);
        return new ClippingMediaSource(source, startUs, endUs);
    }

    public final Uri getPlayUri()
    {
        // A sourceKey of zero returns the stored uri. Any other key gets a fixed android.resource
        // Uri to R.raw.dummy.
        if (isRawResource())
        {
            return uri;
        }

        return Uri.parse("android.resource://com.calvotor.inframe1/" + R.raw.dummy);
    }

    public final long getEndTime()
    {
        // The range length is converted to microseconds before adding timeOffset, which is held in
        // microseconds. A 3000 ms range at offset 1,000,000 ends at 4,000,000.
        return TimeUnit.MILLISECONDS.toMicros(timeRange.length()) + timeOffset;
    }

    public final long getOffsetMillis()
    {
        return TimeUnit.MICROSECONDS.toMillis(timeOffset);
    }

    public final boolean isRawResource()
    {
        return sourceKey == 0;
    }

    public final void loadThumbnails(VideoEditActivity activity, int maxSize, Runnable callback)
    {
        // sourceKey is read as two packed floats: one unpacked by FixedMath and the low 32 bits as
        // a float. The larger of the two, capped at maxSize, becomes the square target size.
        final int size = (int)Math.min(Math.max(FixedMath.unpackX(sourceKey), Float.intBitsToFloat((int)sourceKey)), maxSize);
        Glide.with(activity).asBitmap().load(uri).fitCenter().into(new CustomTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                thumbnail = resource;
                callback.run();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // The callback runs on failure too, so callers continue even when thumbnail stays
                // unset.
                callback.run();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public final long getDuration()
    {
        // Any trimDuration that is not positive, including the default -1, means untrimmed.
        if (trimDuration > 0)
        {
            return trimDuration;
        }

        return sourceDuration;
    }

    public final AffineMatrix rotate(float rad)
    {
        final AffineMatrix matrix = rotateMatrix;
        // The pivot is where the current rotation maps the center point, so each call turns about
        // the rotated center rather than the origin.
        final long pivot = matrix.mapPoint(HALF_SCALE_BITS);
        matrix.beginPivot(pivot);
        matrix.apply(TransformType.Rotate, rad, rad);
        matrix.endPivot(pivot);
        // 1 when the rotation is a quarter turn
        orientation = c_2.o(Math.abs(matrix.getRotation()), 1.5707964f, 0.01f) ? 1 : 0;
        return getFinalMatrix();
    }

    @Override
    public final String toString()
    {
        return "<" + mode + "," + uri +
                ",od=" + getDuration() + timeRange +
                ",gs=" + getOffsetMillis() + ">";
    }

    /**
     * The size parameter shadows the field. One axis is scaled by the ratio between the source and
     * target aspect ratios, and the offset centers it. Example: a 1920x1080 source into 1000x1000
     * gives rx 1.92 and ry 1.08. The else branch then sets sy = 0.5625, cropValues[crop+1] about
     * 1.778 and my = 0.21875.
     */
    public final void fitMatrix(AffineMatrix dst, float w, float h, CGSize size, int crop)
    {
        final float rx = size.width / w;
        final float ry = size.height / h;

        float sx, sy;
        if (rx < ry)
        {
            sx = h / size.height * rx;
            cropValues[crop + 1] = 1f / sx;
            sy = 1f;
        }
        else
        {
            sy = w / size.width * ry;
            cropValues[crop + 1] = 1f / sy;
            sx = 1f;
        }

        final float mx = (1f - sx) / 2f;
        final float my = (1f - sy) / 2f;

        // dst is reset to identity first so earlier fits do not build up.
        dst.a = 1f;
        dst.b = 0f;
        dst.c = 0f;
        dst.d = 1f;
        dst.e = 0f;
        dst.f = 0f;
        dst.apply(TransformType.Translate, mx, my);
        dst.apply(TransformType.Scale, sx, sy);
    }

    public final boolean updateCrop(CGSize size)
    {
        // Zero sizes leave the matrices and resultMatrix unchanged.
        if (size.isZero() || this.size.isZero()) return false;
        fitMatrix(matrices[0], size.width, size.height, this.size, 0);
        // The second fit swaps width and height and writes cropValues slot 3, which serves the
        // quarter-turn orientation.
        fitMatrix(matrices[1], size.height, size.width, this.size, 2);
        getFinalMatrix();

        return true;
    }

    public final TimeRange getClipRange(long duration)
    {
        // duration is in microseconds and must not exceed the range length. With a range of 2000
        // to 5000 ms and 1,500,000, the result is 2,000,000 to 3,500,000.
        if (duration > TimeUnit.MILLISECONDS.toMicros(timeRange.length()))
        {
            throw new IllegalArgumentException("duration out of range");
        }

        final long start = TimeUnit.MILLISECONDS.toMicros(timeRange.start);
        return new TimeRange(start, start + duration);
    }

    // result = inverse of (orientation matrix followed by the rotation matrix)
    public final AffineMatrix getFinalMatrix()
    {
        // resultMatrix is one shared instance, so every call overwrites what earlier callers got
        // back.
        final AffineMatrix ma = matrices[orientation];
        final AffineMatrix rm = resultMatrix;

        final float ma00 = ma.a;
        rm.a = ma00;
        final float ma01 = ma.b;
        rm.b = ma01;
        final float ma10 = ma.c;
        rm.c = ma10;
        final float ma11 = ma.d;
        rm.d = ma11;
        final float mtx = ma.e;
        rm.e = mtx;
        final float mty = ma.f;
        rm.f = mty;

        final AffineMatrix mb = rotateMatrix;
        final float mb00 = mb.a;
        final float mb10 = mb.c;
        // This composes the fit matrix with rotateMatrix, including translation.
        final float mc00 = ma01 * mb10 + ma00 * mb00;
        final float mb01 = mb.b;
        final float mb11 = mb.d;
        final float mc01 = ma01 * mb11 + ma00 * mb01;
        final float mc10 = ma11 * mb10 + ma10 * mb00;
        final float mc11 = ma11 * mb11 + ma10 * mb01;
        final float mctx = mb10 * mty + mb00 * mtx + mb.e;
        final float mcty = mty * mb11 + mtx * mb01 + mb.f;

        rm.a = mc00;
        rm.b = mc01;
        rm.c = mc10;
        rm.d = mc11;
        rm.e = mctx;
        rm.f = mcty;

        final float det = mc00 * mc11 - mc10 * mc01;
        // With a zero determinant the inverse is skipped, and rm keeps the uninverted product.
        if (det != 0f)
        {
            rm.a = mc11 / det;
            rm.b = -mc01 / det;
            rm.c = -mc10 / det;
            rm.d = mc00 / det;
            // Example: a scale of 2 with e = 4 has det 4, so a becomes 0.5 and e becomes (0 -
            // 2*4)/4 = -2.
            rm.e = (mc10 * mcty + -mc11 * mctx) / det;
            rm.f = (mc01 * mctx - mc00 * mcty) / det;
        }

        return rm;
    }

    @Override
    public final void writeToParcel(Parcel dst, int flags)
    {
        // The write order is the contract the Parcel constructor reads back, so both must change
        // together.
        dst.writeInt(mode);
        dst.writeString(rotation.name());
        dst.writeString(uri.toString());
        dst.writeInt(uriHash);
        dst.writeLong(sourceKey);
        dst.writeFloat(alpha);
        dst.writeLong(timeRange.start);
        dst.writeLong(timeRange.end);
        size.writeToParcel(dst, flags);
        dst.writeInt(orientation);
        dst.writeFloatArray(cropValues);
        matrices[0].writeTo(dst);
        matrices[1].writeTo(dst);
        rotateMatrix.writeTo(dst);
        resultMatrix.writeTo(dst);
        dst.writeLong(sourceDuration);
        dst.writeLong(trimDuration);
        dst.writeLong(this.flags);
    }

    public static final Creator<SourceTag> CREATOR = new Creator<SourceTag>() {
        @Override
        public SourceTag createFromParcel(Parcel in) { return new SourceTag(in); }

        @Override
        public SourceTag[] newArray(int size) { return new SourceTag[size]; }
    };
}
