package listeners;

import android.view.View;

/**
 * Closes an overlay dialog; id chooses how.
 */
public final class CloseDialogListener implements View.OnClickListener {

    public final int id;

    public CloseDialogListener(int id) {
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 1:
                // the clicked view is the overlay itself
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
