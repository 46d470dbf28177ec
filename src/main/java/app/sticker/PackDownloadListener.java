package app.sticker;

import java.io.File;

import app.display.DownloadListener;
import app.pro.ItemUnlockCallback;
import event.EventTracker;

/**
 * Hears a pack's download: passes the progress on, and once the archive is unpacked lists the
 * pack's stickers from its folder, posts the pack's loaded event with the index and tells the
 * callback.
 */
public final class PackDownloadListener implements DownloadListener {
    public final StickerPack pack;
    public final ItemUnlockCallback callback;
    public final int index;

    public PackDownloadListener(StickerPack pack, ItemUnlockCallback callback, int index) {
        this.pack = pack;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onResult(File file, Exception e, Object tag) {
        // a folder that does not hold what items.json lists is deleted here
        pack.stickers = StickerPack.loadFromDisk(pack.basePath);
        pack.loaded = pack.stickers != null;
        if (pack.loaded) {
            pack.version = pack.stickers.length;
            EventTracker.Holder.instance.post(pack, pack.events.loaded, index);
        }
        callback.onItemLoaded(index, pack.loaded);
    }

    @Override
    public void onProgress(long count, long length) {
        if (length > 0) {
            callback.onItemProgress(index, (float) count / length);
        }
    }
}
