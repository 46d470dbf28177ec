/*
 * Handles a click on the filter unlock dialog, where type chooses both the action and what target
 * is. Only type 0 acts: target is then an ImageFilterFragment, and its activity opens
 * ProPromoActivity. The intent carries "filter" and the filter index as extras. Any other type
 * does nothing.
 */
package filters;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.calvotor.style.daguerre.filter.ImageFilterFragment;

import launch.ActivityLauncher;

/**
 * Buttons of the filter unlock dialog, by case.
 */
public final class FilterDialogListener implements DialogInterface.OnClickListener {
    private final Object target;
    private final int index;
    private final int type;

    public FilterDialogListener(Object target, int index, int type) {
        this.target = target;
        this.index = index;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button (which) is not read, so every button of the dialog does the same
        // thing.
        switch (type) {
            case 0: {
                // pro unlock: the subscription screen, told which filter asked for it
                ImageFilterFragment fragment = (ImageFilterFragment) target;
                Intent intent = new Intent(fragment.activity, ProPromoActivity.class);
                intent.putExtra("type", "filter");
                intent.putExtra("index", index);
                ActivityLauncher.startActivity(fragment.activity, intent);
                return;
            }
        }
    }
}
