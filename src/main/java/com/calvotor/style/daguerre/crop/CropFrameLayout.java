/*
 * Frame layout that claims every touch event before its children see it and hands each one to the
 * assigned mask view, whose return value becomes this layout's own.
 */
package com.calvotor.style.daguerre.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropFrameLayout extends FrameLayout {

    public CropMaskView maskView;

    public CropFrameLayout(Context context) {
        super(context);
    }

    public CropFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // All touches are routed to the mask view instead of the children.
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // maskView must be assigned before the first touch arrives. The mask's result decides
        // whether the rest of the gesture keeps coming here.
        return maskView.onTouchEvent(event);
    }
}
