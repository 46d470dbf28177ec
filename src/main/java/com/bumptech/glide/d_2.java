package com.bumptech.glide;

import android.graphics.Matrix;

/**
 * Matrix helpers.
 */
public final class d_2 {

    /** The rotation of a matrix, in radians. */
    public static float o(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]);
    }
}
