/*
 * Called by EventTracker.post once for each event of a type it registered for.
 */
package event;

public interface EventHandler {
    void onStickerEvent(Event event);
}
