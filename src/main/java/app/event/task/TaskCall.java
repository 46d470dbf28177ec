package app.event.task;

/**
 * A job's two captured values, handed to DispatchRunnable as its target: `f` the subject (the
 * style whose texts were formatted) and `g` where the result goes (a weak reference to the style's
 * host, or the download task to finish).
 */
public final class TaskCall {
    public final Object f;
    public final Object g;

    public TaskCall(Object f, Object g) {
        this.f = f;
        this.g = g;
    }
}
