package event;

/**
 * One posted event: its type, the data posted with it and who posted it.
 */
public final class Event {
    public final Object sender;
    public final Object type;
    public final Object data;

    public Event(Object sender, Object type, Object data) {
        this.sender = sender;
        this.type = type;
        this.data = data;
    }
}
