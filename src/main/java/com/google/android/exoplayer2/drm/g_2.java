package com.google.android.exoplayer2.drm;

import com.calvotor.style.daguerre.application.DaguerreApp;

/**
 * Runnables holding the app, a task and a count; id chooses the case.
 */
public final class g_2 implements Runnable {
    public final DaguerreApp app;
    public final Runnable task;
    public final int count;
    public final int id;

    public g_2(DaguerreApp app, Runnable task, int count, int id) {
        this.app = app;
        this.task = task;
        this.count = count;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 2:
                // Another look at the WebView locks, one retry further on.
                app.postWhenWebViewUnlocked(task, count + 1);
                break;
            default:
                break;
        }
    }
}
