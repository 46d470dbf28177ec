/*
 * Listens to a rewarded ad's callbacks for the editor: the earned reward passes the watermark
 * layer to the editor's N and toasts a.b, and a dismissal toasts a.c only when no reward came
 * first.
 */
package v6;

import android.widget.Toast;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.widget.GridFreeLayer;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.lang.ref.WeakReference;

/**
 * Rewarded ad for the watermark: the reward removes the layer; closing without it tells of the
 * failure.
 */
public final class r_2 extends z6.i_2 {
    public final a2.d_2 a;
    public final WeakReference<VideoEditActivity> b;
    public final WeakReference<GridFreeLayer> c;
    /**
     * Set by the reward and never cleared, so the later dismissal of the same ad stays silent.
     */
    public boolean rewarded;

    public r_2(a2.d_2 titles, WeakReference<VideoEditActivity> activity, WeakReference<GridFreeLayer> layer) {
        a = titles;
        b = activity;
        c = layer;
    }

    @Override
    public final void onUserEarnedReward(RewardItem reward) {
        rewarded = true;
        VideoEditActivity activity = b.get();
        GridFreeLayer layer = c.get();
        // Both are weak references; if either was collected, the reward still counts but nothing
        // else happens.
        if (activity != null && layer != null) {
            activity.N(layer);
            Toast.makeText(activity, a.b, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        VideoEditActivity activity = b.get();
        if (!rewarded && activity != null) {
            Toast.makeText(activity, a.c, Toast.LENGTH_SHORT).show();
        }
    }
}
