/*
 * Holds one styled text overlay (font, size, colour, shadow, alpha, placement, rotation and a time
 * span) and turns it into a bitmap drawn onto video frames. renderBitmap lays the text out at the
 * stored width and caches the result. draw checks the time span, fetches that bitmap and paints it
 * centred and rotated at the position. isInRange drops the cache once playback passes the span's
 * end, so the next in-range draw rebuilds it. The Parcel constructor and writeToParcel carry the
 * same fields in the same order.
 */
package com.calvotor.style.daguerre.text;

import util.TextLayoutFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.Layout;
import android.text.TextPaint;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.FontItem;
import com.calvotor.style.daguerre.video.RangeInfo;

import app.collage.LongSpan;

public class TextInfo implements RangeInfo, com.calvotor.daguerre.model.RangeInfo {

    public FontItem font;
    public float fontSize;
    public Layout.Alignment alignment;
    public int color;
    public float spacing;
    public float shadowRadius, shadowDx, shadowDy;
    public float alpha;
    public CGPoint position;
    public CGSize size;
    public float rotation;
    public String text;
    /**
     * Its start and end are compared with the timestamp in isInRange; while it is null the text is
     * never in range and never drawn.
     */
    public LongSpan timeRange;
    public TextPaint textPaint;
    public Bitmap cachedBitmap;

    public TextInfo() {
    }

    /**
     * Copies other with every length (font size, spacing, shadow offsets and radius, position,
     * size) multiplied by scaleFactor. Position, size, rotation and text are copied only when
     * other has a position, so a positionless source leaves them null or zero here. The paint and
     * bitmap caches are not copied, so the copy renders afresh.
     */
    public TextInfo(TextInfo other, float scaleFactor) {
        this.font = other.font;
        this.fontSize = other.fontSize * scaleFactor;
        this.alignment = other.alignment;
        this.color = other.color;
        this.spacing = other.spacing * scaleFactor;
        this.shadowRadius = other.shadowRadius * scaleFactor;
        this.shadowDx = other.shadowDx * scaleFactor;
        this.shadowDy = other.shadowDy * scaleFactor;
        this.alpha = other.alpha;
        this.timeRange = other.timeRange;
        if (other.position != null) {
            this.position = CGPoint.scale(other.position, scaleFactor);
            this.size = CGSize.scale(other.size, scaleFactor);
            this.rotation = other.rotation;
            this.text = other.text;
        }
    }

    /**
     * Converts fontSize to pixels with the display's scaledDensity and rounds half up to a whole
     * number: 15 at a density of 1.5 gives 22.5, plus 0.5 is 23.0, truncated to 23.
     */
    public final float getScaledTextSize() {
        float textSize = this.fontSize * DaguerreApp.displayMetrics.scaledDensity;
        return (int) (textSize + 0.5F);
    }

    /**
     * Builds the paint once and reuses it, so later changes to font, size or colour are not picked
     * up while textPaint is set; renderBitmap builds its own paint and does not use this one.
     */
    public final TextPaint getTextPaint(Context context) {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setTypeface(font.getTypeface(context));
            textPaint.setTextSize(getScaledTextSize());
            textPaint.setColor(color);
        }
        return textPaint;
    }

    @Override
    public final CGSize getSize() {
        return this.size;
    }

    @Override
    public final Bitmap renderBitmap(VideoEditActivity context, long position) {
        if (cachedBitmap == null) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            textPaint.setTypeface(font.getTypeface(context));
            textPaint.setTextSize(getScaledTextSize());
            textPaint.setColor(color);
            if (shadowRadius > 0) {
                textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0x80_00_00_00);
            } else {
                textPaint.clearShadowLayer();
            }

            // The layout wraps text to size.width rounded to whole pixels and the bitmap takes the
            // layout's height, so size.height does not affect the image.
            int width = Math.round(size.width);
            Layout layout = TextLayoutFactory.createLayout(text, textPaint, width, alignment);
            Bitmap bm = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            layout.draw(canvas);
            textPaint.clearShadowLayer();
            // Fading is done by redrawing the finished bitmap through a paint whose alpha is
            // scaled to 0–255, e.g. 0.5 becomes round(127.5) = 128; the unfaded bitmap is
            // recycled.
            if (alpha < 1.0f) {
                Bitmap bm2 = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bm2);
                textPaint.setAlpha(Math.round(alpha * 255));
                canvas2.drawBitmap(bm, 0, 0, textPaint);
                bm.recycle();
                bm = bm2;
            }
            cachedBitmap = bm;
        }
        return cachedBitmap;
    }

    @Override
    public final boolean isInRange(long positionUs) {
        boolean isInRange = timeRange != null && positionUs >= timeRange.start && positionUs <= timeRange.end;
        if (timeRange != null && (positionUs > timeRange.end)) {
            cachedBitmap = null;
        }

        return isInRange;
    }

    @Override
    public final void reset() {
    }

    /**
     * Draws the text centred on its position, scaled from the canvas the layer was made on to
     * rc, while srcTime is in range.
     */
    @Override
    public final void draw(Context context, Canvas canvas, RectF rc, long srcTime) {
        if (!isInRange(srcTime)) return;
        // The context must be a VideoEditActivity because renderBitmap takes one; any other
        // Context fails this cast.
        Bitmap bitmap = renderBitmap((VideoEditActivity) context, srcTime);
        canvas.save();
        canvas.translate(rc.left + position.x, rc.top + position.y);
        // rotation is kept in radians and converted here, since Canvas.rotate takes degrees.
        canvas.rotate((float) Math.toDegrees(rotation));
        // Offsetting by half the bitmap's width and height puts its centre on the translated
        // origin, so position marks the text's centre.
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
        canvas.restore();
    }

    @Override
    public final float getRotate() {
        return rotation;
    }

    @Override
    public final CGPoint getCenter() {
        return position;
    }

    @Override
    public final long toSourceTime(long destTime) {
        // Output time maps to source time one to one.
        return destTime;
    }

    @Override
    public final CGPoint getPosition() {
        return position;
    }

    @Override
    public final float getRotation() {
        return rotation;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // font, alignment, position, size and timeRange must be non-null here. The cached paint
        // and bitmap are not written and are rebuilt on demand after unparcelling.
        this.font.writeToParcel(dest, flags);
        dest.writeFloat(this.fontSize);
        dest.writeString(this.alignment.name());
        dest.writeInt(this.color);
        dest.writeFloat(this.spacing);
        dest.writeFloat(this.shadowRadius);
        dest.writeFloat(this.shadowDx);
        dest.writeFloat(this.shadowDy);
        dest.writeFloat(this.alpha);

        this.position.writeToParcel(dest, flags);
        this.size.writeToParcel(dest, flags);
        dest.writeFloat(this.rotation);

        dest.writeString(this.text);
        dest.writeLong(this.timeRange.start);
        dest.writeLong(this.timeRange.end);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    public TextInfo(Parcel in) {
        this.font = new FontItem(in);
        this.fontSize = in.readFloat();
        this.alignment = Layout.Alignment.valueOf(in.readString());
        this.color = in.readInt();
        this.spacing = in.readFloat();
        this.shadowRadius = in.readFloat();
        this.shadowDx = in.readFloat();
        this.shadowDy = in.readFloat();
        this.alpha = in.readFloat();

        this.position = new CGPoint(in);
        this.size = new CGSize(in);
        this.rotation = in.readFloat();

        this.text = in.readString();
        this.timeRange = new LongSpan(in);
    }

    /**
     * Lets Android recreate TextInfo objects from a Parcel through the constructor above.
     */
    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
