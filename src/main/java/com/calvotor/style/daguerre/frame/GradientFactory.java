package com.calvotor.style.daguerre.frame;

import android.graphics.drawable.GradientDrawable;

/**
 * Builds the drawable of a gradient background.
 */
public final class GradientFactory {

    public static GradientDrawable createGradient(int start, int end) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {start, end});
    }
}
