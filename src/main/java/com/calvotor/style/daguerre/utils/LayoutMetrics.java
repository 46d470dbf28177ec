/*
 * Gives the display's width and height in pixels, taken from the context's display metrics.
 */
package com.calvotor.style.daguerre.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.calvotor.style.daguerre.math.CGSize;

/**
 * The display size in pixels.
 */
public final class LayoutMetrics {
    public static CGSize of(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new CGSize(dm.widthPixels, dm.heightPixels);
    }
}
