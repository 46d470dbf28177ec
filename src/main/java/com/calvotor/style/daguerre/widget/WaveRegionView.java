/*
 * Draws a slice of a byte array as a row of vertically centred bars, one per sample, spread across
 * the view's width. Callers set the public samples, sampleOffset and sampleCount fields. setColor
 * changes the paint and requests a redraw.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvotor.inframe1.R;

import androidx.core.content.ContextCompat;

public class WaveRegionView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public byte[] samples;
    public int sampleOffset;
    public int sampleCount;

    public WaveRegionView(Context context) {
        super(context);
        setColor(ContextCompat.getColor(getContext(), R.color.mt_color));
    }

    public WaveRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(ContextCompat.getColor(getContext(), R.color.mt_color));
    }


    public WaveRegionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColor(ContextCompat.getColor(getContext(), R.color.mt_color));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        byte[] s = samples;
        if (s != null) {
            // Bars split the width equally. sampleOffset + sampleCount must not exceed
            // samples.length, or indexing throws.
            float barWidth = getWidth() / (float) sampleCount;
            for (int i = 0; i < sampleCount; i++) {
                // Masking reads each byte unsigned, 0 to 255, then scales it to 0..1.
                float normalizedSample = (s[sampleOffset + i] & 0xff) / 255.0f;
                float left = barWidth * i;
                float top = (getHeight() * (1 - normalizedSample) / 2.0f);
                float right = left + barWidth;
                // At height 100, sample 255 spans 0 to 100, while sample 0 gets top 50 and a bar
                // one barWidth tall, so silent samples still show.
                float bottom = top + Math.max(getHeight() * normalizedSample, barWidth);
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

}
