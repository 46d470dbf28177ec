package hashing;

public final class HashUtil {
    /** Folds a float into a running hash. */
    public static int hash(float value, int seed) {
        return seed * 31 + Float.floatToIntBits(value);
    }
}
