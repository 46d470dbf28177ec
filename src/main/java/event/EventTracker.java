/*
 * Maps each event type to its handlers. register adds a handler at most once per type, unregister
 * removes it from every type, and post delivers on the caller's thread. The one shared instance
 * lives in Holder and is created when Holder is first used.
 */
package event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's event bus: handlers register for a type and get each event posted with it.
 */
public final class EventTracker {
    public static final class Holder {
        public static final EventTracker instance = new EventTracker();
    }

    public final HashMap<EventType, List<EventHandler>> handlers = new HashMap<>();

    public synchronized void register(EventType type, EventHandler handler) {
        List<EventHandler> list = handlers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(type, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public synchronized void unregister(EventHandler handler) {
        for (List<EventHandler> list : handlers.values()) {
            list.remove(handler);
        }
    }

    public void post(Object sender, EventType type, Object data) {
        List<EventHandler> list;
        synchronized (this) {
            List<EventHandler> registered = handlers.get(type);
            if (registered == null) {
                return;
            }
            // Handlers are called on a copy outside the lock. A handler may therefore register or
            // unregister during delivery without disturbing the loop, and other threads are not
            // blocked meanwhile.
            list = new ArrayList<>(registered);
        }
        Event event = new Event(sender, type, data);
        for (EventHandler handler : list) {
            handler.onStickerEvent(event);
        }
    }
}
