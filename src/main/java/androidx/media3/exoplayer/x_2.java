/*
 * Captures a float at construction and passes it unchanged to each listener's o method.
 */
package androidx.media3.exoplayer;

public final class x_2 implements util.ListenerEvent {
    public final float a;

    public x_2(float volume) {
        this.a = volume;
    }

    @Override // util.ListenerEvent
    public final void invoke(Object obj) {
        float volume = this.a;
        ((androidx.media3.common.p0_2) obj).o(volume);
    }
}
