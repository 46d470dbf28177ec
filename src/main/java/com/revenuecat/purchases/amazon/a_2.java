package com.revenuecat.purchases.amazon;

import com.calvotor.daguerre.activity.ShareActivity;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;

/**
 * UI steps: the actions the video editor queued while stopped, and case 17, the share screen's
 * step before its picture is loaded.
 */
public final class a_2 implements Runnable {
    public final Object a;
    public final int b;
    public final Runnable[] c;

    public a_2(VideoEditActivity activity, Runnable[] uiActions) {
        a = activity;
        b = 0;
        c = uiActions;
    }

    public a_2(Object target, int kind) {
        a = target;
        b = kind;
        c = null;
    }

    @Override
    public final void run() {
        switch (b) {
            case 17:
                ((ShareActivity) a).showLoading(R.string.loading);
                break;
            default:
                for (Runnable action : c) {
                    action.run();
                }
        }
    }
}
