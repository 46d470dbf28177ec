/*
 * darks everything in the view outside the rectangle in bounds with translucent black, leaving the
 * rectangle itself clear. Nothing is drawn while bounds is empty.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class RangeCoverView extends android.view.View
{
    public final RectF bounds = new RectF();

    public RangeCoverView (final Context context)
    {
        super (context);
    }

    @Override
    public final void onDraw (final Canvas canvas)
    {
        RectF bounds = this.bounds;
        if (bounds.isEmpty() == false)
        {
            // clipOutRect is used from API 28, and a DIFFERENCE clip on earlier versions, to
            // remove the same area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                canvas.clipOutRect (bounds);
            }
            else
            {
                canvas.clipRect (bounds, Region.Op.DIFFERENCE);
            }
            // alpha 0xCC is about 80 percent opaque black.
            canvas.drawColor (0xCC000000);
        }
    }

    public RangeCoverView (final Context context, final AttributeSet attributeSet)
    {
        super (context, attributeSet);
    }

    public RangeCoverView (final Context context, final AttributeSet  attributeSet, final int defStyle)
    {
        super (context, attributeSet, defStyle);
    }
}
