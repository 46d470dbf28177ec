package app.pro;

/**
 * Follows a pack's download for the row that shows the pack at index.
 */
public interface StickerPackListener {
    void onPackDownloadStart(ProItem sticker, int index);

    void onPackProgressStart(ProItem sticker, int index);

    void onPackLoaded(ProItem sticker, int index, boolean success);

    void onPackUnloaded(ProItem sticker, int index);

    void onPackProgress(ProItem sticker, int index, float progress, boolean started);
}
