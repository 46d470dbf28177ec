/*
 * Handles a button of an editor's dialog for the activity it holds, choosing the action by the
 * kind given at construction; any kind other than 2 does nothing.
 */
package app.screen;

import android.app.Activity;
import android.content.DialogInterface;

import com.calvotor.inframe1.R;

/**
 * Button cases of the editors' dialogs.
 */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final Activity a;
    public final int b;

    public DialogAction(Activity activity, int kind) {
        a = activity;
        b = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (b) {
            case 2:
                // save error: try saving again
                a.findViewById(R.id.edit_title_save).performClick();
                break;
        }
    }
}
