package androidx.media3.exoplayer;

/**
 * Takes the images of a set of loads once none is still loading.
 */
public interface c0_2 {
    void b(Object[] images);
}
