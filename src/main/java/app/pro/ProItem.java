package app.pro;

import android.app.Activity;

import app.download.DownloadMessages;
import unlock.PreviewElement;

/**
 * An item that may need pro or an unlock before use, and may need a download before it can be
 * used: the events its unlock posts and the messages its download shows.
 */
public abstract class ProItem implements PreviewElement {
    public final ItemEvents events;
    public final DownloadMessages messages;

    public ProItem(ItemEvents events, DownloadMessages messages) {
        this.events = events;
        this.messages = messages;
    }

    /** True while neither pro nor an unlock makes the item free to use */
    public abstract boolean needsPurchase();

    public abstract int getResId();

    public abstract boolean canDownload();

    /** True for items that only pro makes free */
    public abstract boolean isRestricted();

    /** Keeps the item unlocked, after the reward that unlocks it */
    public abstract void markUsed(Activity activity);

    public abstract boolean isLoading();

    /** Makes the item available, downloading it when needed, and reports to the callback */
    public abstract void loadWithCallback(Activity act, UnlockAction callback);
}
