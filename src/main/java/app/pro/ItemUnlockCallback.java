package app.pro;

/**
 * Hears an item's download progress and whether the item ended up loaded.
 */
public interface ItemUnlockCallback extends UnlockAction {
    void onItemProgress(int index, float progress);

    void onItemLoaded(int index, boolean success);
}
