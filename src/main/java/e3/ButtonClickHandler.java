/*
 * Click listener for the pack detail screen, one instance per button. Id 0 passes the activity and
 * clicked view to the activity's static close handler, id 1 opens the pro promo screen with the
 * pack's type and index, and other ids do nothing.
 */
package e3;

import android.content.Intent;
import android.view.View;

import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.calvotor.style.daguerre.activity.ResDetailActivity;

/**
 * The pack detail screen's buttons; id chooses the case.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final ResDetailActivity activity;
    public final int id;

    /**
     * The id is fixed when the handler is made, so each button needs its own instance.
     */
    public ButtonClickHandler(ResDetailActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0:
                ResDetailActivity.handleCloseClick(activity, v);
                break;
            case 1:
                // the pro screen, told which pack led to it
                activity.startActivity(new Intent(activity, ProPromoActivity.class)
                        .putExtra("type", activity.getPackType())
                        .putExtra("index", activity.getPackIndex()));
                break;
            default:
                break;
        }
    }
}
