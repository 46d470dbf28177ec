/*
 * Closes the editor through AppUtils.finishActivity when the dialog button is clicked, whichever
 * button it is.
 */
package v6;

import android.content.DialogInterface;

import com.calvotor.daguerre.activity.VideoEditActivity;

import java.lang.ref.WeakReference;

import app.display.AppUtils;

/**
 * Case 1: the discard is confirmed; the editor closes.
 */
public final class n_2 implements DialogInterface.OnClickListener {
    public final int a;
    public final WeakReference<VideoEditActivity> b;

    public n_2(int kind, WeakReference<VideoEditActivity> activity) {
        a = kind;
        b = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The editor is held weakly, so a dialog that outlives it does not keep it alive; if it
        // was collected, the click does nothing.
        VideoEditActivity activity = b.get();
        if (activity != null) {
            AppUtils.finishActivity(activity);
        }
    }
}
