package util;

import android.app.Activity;
import android.app.Dialog;

public final class DialogShower {
    /**
     * A finishing activity has no window to show the dialog in, so it is skipped.
     */
    public static void show(Activity activity, Dialog dialog) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
