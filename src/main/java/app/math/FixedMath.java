package app.math;

/**
 * Points and sizes packed into one long: x in the high 32 bits, y in the low 32 bits, both as
 * float bits.
 */
public final class FixedMath {

    public static long pack(float x, float y) {
        return ((long) Float.floatToRawIntBits(x) << 32) | ((long) Float.floatToRawIntBits(y) & 0xffffffffL);
    }

    public static float unpackX(long p) {
        return Float.intBitsToFloat((int) (p >>> 32));
    }

    private static float getY(long p) {
        return Float.intBitsToFloat((int) p);
    }

    // op 0 adds, 1 subtracts (a - b), 2 multiplies, 3 divides, per component
    public static long combine(int op, long a, long b) {
        float ax = unpackX(a), ay = getY(a), bx = unpackX(b), by = getY(b);
        switch (op) {
            case 0:
                return pack(ax + bx, ay + by);
            case 1:
                return pack(ax - bx, ay - by);
            case 2:
                return pack(ax * bx, ay * by);
            default:
                return pack(ax / bx, ay / by);
        }
    }

    public static long scale(long p, float s) {
        return pack(unpackX(p) * s, getY(p) * s);
    }

    public static long scaleXY(long p, float sx, float sy, int op) {
        return combine(op, p, pack(sx, sy));
    }

    public static float cross(long a, long b) {
        return unpackX(a) * getY(b) - unpackX(b) * getY(a);
    }

    public static float length(long v) {
        float x = unpackX(v), y = getY(v);
        return (float) Math.sqrt(x * x + y * y);
    }

    // rotates by -angle (radians) about the origin
    public static long rotate(long p, float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        float x = unpackX(p), y = getY(p);
        return pack((float) (x * c + y * s), (float) (y * c - x * s));
    }
}
