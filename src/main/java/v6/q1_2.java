/*
 * Finishes the editor whenever the dialog is dismissed, however the dismissal happens, so the
 * editor does not stay open behind it.
 */
package v6;

import android.content.DialogInterface;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Case 1: after a player error the editor closes.
 */
public final class q1_2 implements DialogInterface.OnDismissListener {
    public final VideoEditActivity a;
    public final int b;

    public q1_2(VideoEditActivity activity, int kind) {
        a = activity;
        b = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        a.finish();
    }
}
