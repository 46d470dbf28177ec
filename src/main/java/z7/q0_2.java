package z7;

/**
 * Restored clips: their media sources, tags and total duration.
 */
public final class q0_2 {
    public final Object a;
    public final Object b;
    public final Object c;

    public q0_2(Object items, Object tags, Object duration) {
        a = items;
        b = tags;
        c = duration;
    }
}
