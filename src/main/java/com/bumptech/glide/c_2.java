package com.bumptech.glide;

/**
 * Float comparison helper.
 */
public final class c_2 {

    // true when a and b differ by at most eps
    public static boolean o(float a, float b, float eps) {
        return Math.abs(a - b) <= eps;
    }

    // a random value between -range and range
    public static float y(float range) {
        return (float) ((Math.random() * 2.0 - 1.0) * range);
    }
}
