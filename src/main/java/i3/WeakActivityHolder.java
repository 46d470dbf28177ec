package i3;

import java.lang.ref.WeakReference;

/**
 * Holds an activity weakly, so a callback kept by a running task does not keep the screen alive.
 */
public class WeakActivityHolder<A, V> {
    public final WeakReference<A> reference;

    public WeakActivityHolder(A activity) {
        this.reference = new WeakReference<>(activity);
    }
}
