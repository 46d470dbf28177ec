package home;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.calvotor.style.daguerre.activity.BaseEditActivity;
import com.calvotor.style.daguerre.activity.HomeActivity;

/**
 * Home screen clicks: 0 the settings button, 1 and 2 the collage and video entries.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int id;

    public HomeClickListener(HomeActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0:
                activity.drawer.openDrawer(GravityCompat.START);
                break;
            case 1:
            case 2:
                // A second tap within a second would open the picker twice.
                if (BaseEditActivity.isClickAllowed(v)) {
                    activity.onEntryButtonClick(v);
                }
                break;
            default:
                break;
        }
    }
}
