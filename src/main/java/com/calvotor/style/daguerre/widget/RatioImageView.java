/*
 * Image view that, once a nonzero width-to-height ratio is stored, measures itself to the largest
 * box of that ratio inside the offered sizes. With ratio zero it measures normally. setRatio and
 * setSize both store an absolute ratio, which onMeasure reads.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvotor.style.daguerre.math.CGSize;

public class RatioImageView extends AppCompatImageView {
    public float ratio;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Keeps whichever side fits. For 1000 by 800 with ratio 2, 1000/2 = 500 is below 800,
            // so height becomes 500. With ratio 1 the test fails, so width becomes 800.
            if (width / ratio < height){
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setRatio(float ratio) {
        this.ratio = Math.abs(ratio);
    }

    public void setSize(CGSize size) {
        this.ratio = size.height != 0 ? Math.abs(size.width / size.height) : 0;
    }
}
