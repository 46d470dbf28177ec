/*
 * Draws a seek bar whose filled span runs from a chosen origin value to the current progress, in
 * either direction, rather than from the minimum. onDraw paints the full track and a dot at the
 * origin in the background color, then clips to the span between origin and progress and repaints
 * both in the primary color, so only the part of the dot on the progress side is tinted. The thumb
 * drawable is drawn last, on top.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calvotor.inframe1.R;


public class DualWaySeekBar extends AppCompatSeekBar {
    public final Rect trackBounds = new Rect();
    public final RectF thumbOval = new RectF();
    public final Rect thumbBounds = new Rect();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A progress value, not pixels; setOrigin checks it against the bar's range.
     */
    public int origin = 0;
    public int primaryColor = 0xff03a9f4;
    /**
     * Null until the first draw, which reads the layout direction once and keeps it.
     */
    public Boolean rtl = null;
    public int backgroundColor = 0xff808080;

    public DualWaySeekBar(Context context) {
        super(context);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public DualWaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public DualWaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * The thumb's bounds are relative to the translation used when drawing it, so left padding
     * minus thumb offset is added back to get view coordinates.
     */
    public int getThumbCenter() {
        getThumb().copyBounds(thumbBounds);
        return getPaddingLeft() - getThumbOffset() + thumbBounds.centerX();
    }

    @Override
    public final synchronized void onDraw(@NonNull Canvas canvas) {
        if (rtl == null) {
            rtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        }

        final int progress = getProgress();
        final int max = getMax();
        final int min = Build.VERSION.SDK_INT >= 26 ? getMin(): 0;
        final float range = max - min;

        final Drawable trackDrawable = getProgressDrawable();
        Drawable thumbDrawable = getThumb();

        if (trackDrawable == null || thumbDrawable == null)
            return;

        trackDrawable.copyBounds(trackBounds);
        thumbDrawable.copyBounds(thumbBounds);

        int restoreCount = canvas.save();
        // For right-to-left the canvas is moved to the right padding edge and mirrored, so the
        // same left-to-right math fills from the right.
        if (rtl) {
            canvas.translate(getWidth() - getPaddingRight(), getPaddingTop());
            canvas.scale(-1f, 1f);
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        // For example, min 0, max 100, origin 50 and a 200px track give origin x 100, and progress
        // 20 gives width -60, so the fill spans 40 to 100.
        final int origin = Math.round((this.origin - min) / range * trackBounds.width());
        final int width = Math.round((progress - this.origin) * trackBounds.width() / range);
        // If a dot of radius twice the track height would be wider than the thumb, 40% of the
        // thumb width is used instead; track height 4 and thumb 20 give 16, not over 20, so the
        // radius is 8.
        final float radius = trackBounds.height() * 2 * 2f > thumbBounds.width() ?
                thumbBounds.width() * 0.4f: trackBounds.height() * 2;

        thumbOval.set(
                origin - radius, trackBounds.exactCenterY() - radius,
                origin + radius, trackBounds.exactCenterY() + radius
        );
        paint.setColor(backgroundColor);
        canvas.drawRect(trackBounds, paint);
        canvas.drawOval(thumbOval, paint);
        // trackBounds is reused as the fill rect; copyBounds refills it on the next draw.
        if (progress > this.origin) {
            trackBounds.left = origin;
            trackBounds.right = origin + width;
        } else {
            trackBounds.right = origin;
            trackBounds.left = origin + width;
        }
        paint.setColor(primaryColor);
        canvas.clipRect(trackBounds.left, 0, trackBounds.right, getHeight());
        canvas.drawOval(thumbOval, paint);
        canvas.drawRect(trackBounds, paint);
        canvas.restoreToCount(restoreCount);

        // Drawn after the mirror is undone, so the thumb keeps its own unflipped bounds.
        thumbDrawable = getThumb();

        if (thumbDrawable != null) {
            restoreCount = canvas.save();
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumbDrawable.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
    }

    /**
     * Before API 26 the minimum is taken as 0; out-of-range values throw IllegalArgumentException
     * and nothing is stored.
     */
    public void setOrigin(int origin) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (origin < getMin() || origin > getMax())
                throw new IllegalArgumentException("origin out of range [" + getMin() + ", " + getMax() + "]");
        } else {
            if (origin < 0 || origin > getMax())
                throw new IllegalArgumentException("origin out of range [" + 0 + ", " + getMax() + "]");
        }
        this.origin = origin;
    }
}
