/*
 * sizes a FrameLayout to a fixed width-to-height ratio. A nonzero aspectRatio makes the height the
 * offered width divided by the ratio, with both dimensions exact; 0 leaves measuring to the
 * platform.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout
{
    /**
     * width divided by height; 0 turns the ratio off.
     */
    public float  aspectRatio;

    public RatioFrameLayout (final Context context)
    {
        super (context);
    }

    @Override
    public final void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        float aspectRatio = this.aspectRatio;
        if (aspectRatio != 0.0f)
        {
            int width  = MeasureSpec.getSize (widthMeasureSpec);
            int height = MeasureSpec.getSize (heightMeasureSpec);
            // the height from the spec is replaced; for example width 1080 at ratio 16/9 gives
            // Math.round(607.5) = 608.
            height = Math.round(width / aspectRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec (width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec (height, MeasureSpec.EXACTLY);
            super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRatio (float aspectRatio)
    {
        // a negative ratio acts the same as its absolute value; the new ratio takes effect on the
        // next layout.
        this.aspectRatio = Math.abs(aspectRatio);
        requestLayout();
    }

    public RatioFrameLayout (final Context context, final AttributeSet attributeSet)
    {
        super (context, attributeSet);
    }

    public RatioFrameLayout (final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super (context, attributeSet, defStyle);
    }
}
