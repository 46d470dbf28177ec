/*
 * runs a one-shot callback after the next layout pass of this FrameLayout. The callback is cleared
 * when it fires, so each setPostLayoutCallback call covers one layout.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class RangeLayout extends FrameLayout
{
    public  Runnable  postLayoutCallback;

    public RangeLayout (Context context)
    {
        super (context);
    }

    @Override
    public final void onLayout (final boolean changed, final int l, final int t, final int r, final int b)
    {
        super.onLayout (changed, l, t, r, b);
        Runnable callback = this.postLayoutCallback;
        // cleared before running, so a layout triggered by the callback does not run it again.
        this.postLayoutCallback = null;
        if (callback != null)
        {
            // queued on the main thread, so it runs after this layout pass has returned rather
            // than inside it.
            ContextCompat.getMainExecutor (getContext()).execute (callback);
        }
    }

    public void setPostLayoutCallback (final Runnable callback)
    {
        postLayoutCallback = callback;
    }

    public RangeLayout (final Context context, final AttributeSet attributeSet)
    {
        super (context, attributeSet);
    }

    public RangeLayout (final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super (context, attributeSet, defStyle);
    }
}
