/*
 * Sizes itself to the largest box of the set width-to-height ratio that fits the measure specs,
 * then keeps that size until the ratio changes. The first measure after setRatio fits the box and
 * records the prior size; the next layout that changes bounds uses old and new sizes to resize the
 * edit activity's canvas and move its free-layer children.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.widget.GridFreeLayer;
import com.calvotor.style.daguerre.math.CGSize;

public class FitInFrameLayout extends FrameLayout {
    /**
     * Zero turns fitting off and measures like a plain FrameLayout.
     */
    public float ratio = 1f;
    // sizes packed as width in the high 32 bits and height in the low 32 bits
    public long layoutSize = 0, measuredSize = 0;
    public OnResizeCallback resizeCallback;

    public FitInFrameLayout(Context context) {
        super(context);
    }

    public FitInFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FitInFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public float getRatio() {
        return this.ratio;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        long measuredSize = this.measuredSize;

        // On the first layout the recorded size is 0x0, which packs to 0, so nothing moves;
        // clearing measuredSize makes the move happen once per refit.
        if (changed && measuredSize != 0) {
            if (resizeCallback != null) {
                this.measuredSize = 0;

                final int w0 = (int)(measuredSize >>> 32), h0 = (int)measuredSize;
                final int w1 = right - left, h1 = bottom - top;

                // The callback must be the VideoEditActivity itself, since it is cast here; any
                // other object throws ClassCastException.
                VideoEditActivity activity = (VideoEditActivity) resizeCallback;
                if (w1 != 0 && h1 != 0) {
                    CGSize canvasSize = activity.canvasSize;
                    canvasSize.width = w1;
                    canvasSize.height = h1;

                    final float scaleX = (float) w1 / w0;
                    final float scaleY = (float) h1 / h0;

                    for (int i = 0; i < activity.freeLayerContainer.getChildCount(); i++) {
                        View child = activity.freeLayerContainer.getChildAt(i);
                        // For example, going from 800x600 to 400x300, a centered layer at
                        // translationX 300 sits 100 left of center and lands at 100; any other
                        // child at 300 is scaled by 0.5 to 150.
                        if (child instanceof GridFreeLayer && ((GridFreeLayer) child).isCentered()) {
                            // keep the same offset from the center
                            float dx = w0 / 2f - child.getTranslationX();
                            float dy = h0 / 2f - child.getTranslationY();
                            child.setTranslationX(w1 / 2f - dx);
                            child.setTranslationY(h1 / 2f - dy);
                        } else {
                            child.setTranslationX(child.getTranslationX() * scaleX);
                            child.setTranslationY(child.getTranslationY() * scaleY);
                        }
                    }
                }
            }
        }

        // Stored after every layout so onMeasure keeps returning this size until setRatio clears
        // it.
        this.layoutSize = (long)getWidth() << 32 | getHeight();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.ratio != 0) {
            final long size = this.layoutSize;
            int w, h;

            if (size == 0) {
                w = MeasureSpec.getSize(widthMeasureSpec);
                h = MeasureSpec.getSize(heightMeasureSpec);

                // Keeps the full width if the matching height fits, else the full height; ratio
                // 1.5 gives 900x600 in 900x800 and 750x500 in 900x500.
                if (w / this.ratio < h) {
                    h = Math.round(w / this.ratio);
                } else {
                    w = Math.round(h * this.ratio);
                }

                // The size from the previous layout, for onLayout to compare with the new bounds.
                this.measuredSize = (long)getWidth() << 32 | getHeight();
            } else {
                w = (int)(size >> 32);
                h = (int)size;
            }

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnResizeCallback(@Nullable OnResizeCallback callback) {
        this.resizeCallback = callback;
    }

    /**
     * Negative ratios act as their absolute value; clearing layoutSize makes the next measure fit
     * the box again.
     */
    public void setRatio(float ratio) {
        this.ratio = Math.abs(ratio);
        this.layoutSize = 0;

        requestLayout();
    }

    /**
     * Has no methods; it only types the object onLayout casts.
     */
    public interface OnResizeCallback {
    }
}
