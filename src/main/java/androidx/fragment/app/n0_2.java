package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;

import com.calvotor.daguerre.activity.MusicActivity;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.activity.HomeActivity;

import app.display.AppUtils;

/**
 * Back-key handlers of the app's screens; id chooses the screen.
 */
public final class n0_2 extends OnBackPressedCallback {
    public final int id;
    public final Object host;

    public n0_2(int id, Object host, boolean enabled) {
        super(enabled);
        this.id = id;
        this.host = host;
    }

    @Override
    public void handleOnBackPressed() {
        switch (id) {
            case 2: {
                // An open drawer closes first; otherwise back leaves the home screen.
                HomeActivity activity = (HomeActivity) host;
                if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                    activity.drawer.closeDrawer(GravityCompat.START);
                } else {
                    activity.finish();
                }
                break;
            }
            case 4:
                AppUtils.finishActivity((MusicActivity) host);
                break;
            case 9: {
                // An open menu closes first; otherwise the editor asks before discarding.
                VideoEditActivity activity = (VideoEditActivity) host;
                if (activity.panelHelper != null) {
                    activity.panelHelper.b();
                } else {
                    activity.confirmDiscard();
                }
                break;
            }
            default:
                break;
        }
    }
}
