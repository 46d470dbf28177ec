package com.bumptech.glide;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures of the app's UI.
 */
public final class e_2 {
    /** The status bar height in pixels, 0 where the system names none. */
    public static int q(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** dp to pixels. */
    public static float l(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
