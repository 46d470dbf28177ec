package com.revenuecat.purchases.amazon;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Runs the actions the editor queued while stopped.
 */
public final class a_2 implements Runnable {
    public final VideoEditActivity a;
    public final Runnable[] b;

    public a_2(VideoEditActivity activity, Runnable[] uiActions) {
        a = activity;
        b = uiActions;
    }

    @Override
    public final void run() {
        for (Runnable action : b) {
            action.run();
        }
    }
}
