/*
 * Delivers one field of a captured k1_2 to a p0_2 listener. The tag a picks both the field and the
 * listener method. Fields are read when invoke runs, not when the event is built. Tags outside 0
 * to 8 all report state.i.d through Y.
 */
package androidx.media3.exoplayer;

public final class w_2 implements util.ListenerEvent {
    // Selects which state value is reported to the listener.
    public final int a;
    public final k1_2 c;

    public w_2(k1_2 state, int i) {
        this.a = i;
        this.c = state;
    }

    @Override // util.ListenerEvent
    public final void invoke(Object obj) {
        int i = this.a;
        androidx.media3.common.p0_2 listener = (androidx.media3.common.p0_2) obj;
        switch (i) {
            case 0: {
                k1_2 state = this.c;
                boolean playWhenReady = state.g;
                // Only forces a NullPointerException on a null listener before the call.
                listener.getClass();
                listener.m(state.g);
                return;
            }
            case 1: {
                k1_2 state = this.c;
                // Tags 1 and 3 pair different values with the same state.l flag.
                boolean playbackSuppressed = state.l;
                listener.f0(state.e, playbackSuppressed);
                return;
            }
            case 2:
                listener.r(this.c.e);
                return;
            case 3: {
                k1_2 state = this.c;
                boolean playbackSuppressed = state.l;
                listener.n(state.m, playbackSuppressed);
                return;
            }
            case 4:
                listener.c(this.c.n);
                return;
            case 5:
                listener.D0(this.c.m());
                return;
            case 6:
                listener.x(this.c.o);
                return;
            // Tags 7 and 8 send the same state.f to two different listener methods.
            case 7:
                listener.k0(this.c.f);
                return;
            case 8:
                listener.q0(this.c.f);
                return;
            default:
                listener.Y(this.c.i.d);
                return;
        }
    }
}
