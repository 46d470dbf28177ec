/*
 * Holds six float adjustment values and compares them field by field; the two-argument constructor
 * sets alpha, scale and rotation to 0.5 and threshold to 0.1 around the given offset.
 */
package app.collage;

import hashing.HashUtil;

public final class Adjustment {
    public float alpha;
    public float scale;
    public float rotation;
    public float threshold;
    public float offsetX;
    public float offsetY;

    @Override
    public boolean equals(Object other) {
        if (other instanceof Adjustment) {
            Adjustment otherAdjustment = (Adjustment) other;
            // Uses primitive float ==, so a NaN field makes two instances unequal, while 0.0 and
            // -0.0 compare equal.
            return alpha == otherAdjustment.alpha && scale == otherAdjustment.scale && rotation == otherAdjustment.rotation && threshold == otherAdjustment.threshold && offsetX == otherAdjustment.offsetX && offsetY == otherAdjustment.offsetY;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(offsetX, HashUtil.hash(offsetX, HashUtil.hash(threshold, HashUtil.hash(rotation, HashUtil.hash(scale, HashUtil.hash(alpha, 17))))));
    }

    public Adjustment(float offsetX, float offsetY) {
        this.alpha = 0.5f;
        this.scale = 0.5f;
        this.rotation = 0.5f;
        this.threshold = 0.1f;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Leaves every field at 0.
     */
    public Adjustment() {
    }
}
