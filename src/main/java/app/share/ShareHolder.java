package app.share;

import android.app.Activity;

/**
 * The share page a viewer load belongs to.
 */
public final class ShareHolder {
    public final Activity activity;

    public ShareHolder(Activity activity) {
        this.activity = activity;
    }
}
