/*
 * Finishes the activity when a dialog built with id 0 is dismissed, by any means.
 */
package listener;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog dismissals: 0 closes the screen that showed the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int id;

    public DialogDismissListener(Activity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every other id is ignored, so dismissing such a dialog leaves the screen open.
        switch (id) {
            case 0:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
