package androidx.media3.exoplayer;

/**
 * Case 4: a track switch of the audio transcoder, queue c of transcoder d.
 */
public final class u_2 {
    public final int c;
    public final Object d;
    public final int e;

    public u_2(int index, int kind, Object owner) {
        c = index;
        e = kind;
        d = owner;
    }
}
