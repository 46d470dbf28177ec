package app.pro;

import event.EventType;

/**
 * The events an item posts: its rewarded ad closed, its rewarded ad began, its content loaded.
 */
public final class ItemEvents {
    public final EventType adClosed;
    public final EventType adBegin;
    public final EventType loaded;

    public ItemEvents(EventType adClosed, EventType adBegin, EventType loaded) {
        this.adClosed = adClosed;
        this.adBegin = adBegin;
        this.loaded = loaded;
    }
}
