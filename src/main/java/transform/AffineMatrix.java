package transform;

import android.os.Parcel;

import app.math.FixedMath;

/**
 * A 2D affine transform x' = a*x + c*y + e, y' = b*x + d*y + f. Points are packed as two floats
 * (x high, y low).
 */
public final class AffineMatrix {
    public float a = 1f, b, c, d = 1f, e, f;

    public AffineMatrix() {
    }

    public AffineMatrix(AffineMatrix src) {
        a = src.a;
        b = src.b;
        c = src.c;
        d = src.d;
        e = src.e;
        f = src.f;
    }

    public AffineMatrix(Parcel src) {
        a = src.readFloat();
        b = src.readFloat();
        c = src.readFloat();
        d = src.readFloat();
        e = src.readFloat();
        f = src.readFloat();
    }

    public final void writeTo(Parcel dst) {
        dst.writeFloat(a);
        dst.writeFloat(b);
        dst.writeFloat(c);
        dst.writeFloat(d);
        dst.writeFloat(e);
        dst.writeFloat(f);
    }

    public final long mapPoint(long point) {
        float x = FixedMath.unpackX(point);
        float y = Float.intBitsToFloat((int) point);
        return FixedMath.pack(a * x + c * y + e, b * x + d * y + f);
    }

    // moves the origin to the point, so the next operations act about it
    public final void beginPivot(long point) {
        apply(TransformType.Translate, -FixedMath.unpackX(point), -Float.intBitsToFloat((int) point));
    }

    public final void endPivot(long point) {
        apply(TransformType.Translate, FixedMath.unpackX(point), Float.intBitsToFloat((int) point));
    }

    /**
     * Follows this transform with the operation: scale by (x, y), rotate by x radians or
     * translate by (x, y).
     */
    public final void apply(TransformType type, float x, float y) {
        switch (type) {
            case Scale:
                a *= x;
                c *= x;
                e *= x;
                b *= y;
                d *= y;
                f *= y;
                return;
            case Rotate: {
                float cos = (float) Math.cos(x);
                float sin = (float) Math.sin(x);
                float na = cos * a - sin * b, nb = sin * a + cos * b;
                float nc = cos * c - sin * d, nd = sin * c + cos * d;
                float ne = cos * e - sin * f, nf = sin * e + cos * f;
                a = na;
                b = nb;
                c = nc;
                d = nd;
                e = ne;
                f = nf;
                return;
            }
            default:
                e += x;
                f += y;
        }
    }

    public final float getScale() {
        return (float) Math.sqrt(a * a + b * b);
    }

    public final float getRotation() {
        return (float) Math.atan2(b, a);
    }

    // true when the transform flips the plane
    public final boolean isMirrored() {
        return a * d - b * c < 0f;
    }
}
