/*
 * Holds the background menu's preset colours as resource ids and builds the gradient presets from
 * them once, in the static block. indexOfColor maps a resolved colour back to its preset index by
 * resolving each preset in turn.
 */
package com.calvotor.style.daguerre.frame;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.calvotor.inframe1.R;

/**
 * Preset background colours (colour resources) and gradients (pairs of them) of the background menu.
 */
public final class ColorPalette {

    public static final int[] colors = {
            R.color.palette_0, R.color.palette_1, R.color.palette_2, R.color.palette_3, R.color.palette_4, R.color.palette_5,
            R.color.palette_6, R.color.palette_7, R.color.palette_8, R.color.palette_9, R.color.palette_10, R.color.palette_11,
            R.color.palette_12, R.color.palette_13, R.color.palette_14, R.color.palette_15, R.color.palette_16, R.color.palette_17,
            R.color.palette_18, R.color.palette_19, R.color.palette_20, R.color.palette_21, R.color.palette_22, R.color.palette_23,
            R.color.palette_24, R.color.palette_25, R.color.palette_26, R.color.palette_27, R.color.palette_28, R.color.palette_29,
            R.color.palette_30, R.color.palette_31, R.color.palette_32, R.color.palette_33, R.color.palette_34, R.color.palette_35,
            R.color.palette_36, R.color.palette_37, R.color.palette_38, R.color.palette_39, R.color.palette_40, R.color.palette_41,
            R.color.palette_42, R.color.palette_43, R.color.palette_44, R.color.palette_45, R.color.palette_46, R.color.palette_47,
            R.color.palette_48, R.color.palette_49, R.color.palette_50, R.color.palette_51, R.color.palette_52, R.color.palette_53,
            R.color.palette_54, R.color.palette_55, R.color.palette_56, R.color.palette_57, R.color.palette_58
    };

    /** 74 pairs of start and end colours, taken from the colour list */
    public static final int[][] gradients = new int[74][];

    static {
        for (int i = 0; i < gradients.length; i++) {
            // With 59 colours, i=10 pairs colours 10 and 24, since (70+13)%59=24; i=59 gives
            // colours 0 and 13, the same pair as i=0.
            gradients[i] = new int[] {colors[i % colors.length], colors[(i * 7 + 13) % colors.length]};
        }
    }

    /**
     * Colour resources hold resource ids, so they must be resolved through a context to get the
     * ARGB value.
     */
    public static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The index of the preset that resolves to color, or -1. */
    public static int indexOfColor(Context context, int color) {
        for (int i = 0; i < colors.length; i++) {
            // Resolves every preset on each call; with duplicate values the first index wins.
            if (resolveColor(context, colors[i]) == color) return i;
        }
        return -1;
    }
}
