package app.sticker;

import app.pro.ItemUnlockCallback;

/**
 * Tells the callback, on the main thread, that the pack is already loaded.
 */
public final class CallbackRunnable implements Runnable {
    public final ItemUnlockCallback callback;
    public final int index;

    public CallbackRunnable(ItemUnlockCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        callback.onItemLoaded(index, true);
    }
}
