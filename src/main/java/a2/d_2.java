package a2;

/**
 * Title ids of the watermark removal: ask, success and failure.
 */
public final class d_2 {
    public final int a;
    public final int b;
    public final int c;

    public d_2(int title, int success, int failed) {
        a = title;
        b = success;
        c = failed;
    }
}
