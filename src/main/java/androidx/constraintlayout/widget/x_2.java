package androidx.constraintlayout.widget;

/**
 * A fixed list of ints: c is the count, d the int[] that holds them.
 */
public final class x_2 {
    public final int c;
    public final Object d;

    public x_2(int[] values) {
        c = values.length;
        d = values;
    }
}
