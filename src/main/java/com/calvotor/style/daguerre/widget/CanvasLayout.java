/*
 * A FrameLayout whose constructors all lead into the three-argument one, which turns on static
 * child transformations.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CanvasLayout extends FrameLayout {
    public CanvasLayout(Context context) {
        this(context, null);
    }

    public CanvasLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CanvasLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // With this flag set, drawing each child consults getChildStaticTransformation for an
        // extra transform.
        setStaticTransformationsEnabled(true);
    }
}
