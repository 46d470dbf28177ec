/*
 * Holds a mutable pair of long start and end values with value equality, read from a Parcel or
 * scaled from a point's x and y.
 */
package app.collage;

import android.os.Parcel;

import com.calvotor.style.daguerre.math.CGPoint;

public final class LongSpan {
    public long start;
    public long end;

    public LongSpan() {
    }

    /**
     * Negative when end precedes start.
     */
    public final long length() {
        return this.end - this.start;
    }

    @Override
    public boolean equals(Object other) {
        boolean retVal = false;
        if (other instanceof LongSpan) {
            LongSpan range = ((LongSpan) other);
            return this.start == range.start && this.end == range.end;
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(this.start) + Long.hashCode(this.end);
    }

    @Override
    public String toString() {
        return new StringBuilder("{").append(this.start).append(", ").append(this.end).append("}").toString();
    }

    /**
     * Reads start, then end, so the parcel must hold them in that order.
     */
    public LongSpan(Parcel parcel) {
        this.start = parcel.readLong();
        this.end = parcel.readLong();
    }

    /**
     * Truncates toward zero: point (0.5, 1.25) with scale 1000 gives start 500 and end 1250.
     */
    public LongSpan(CGPoint point, long scale) {
        double factor = scale;
        this.start = (long) (point.x * factor);
        this.end = (long) (factor * point.y);
    }

    public LongSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
