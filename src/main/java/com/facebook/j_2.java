package com.facebook;

import android.os.Process;

/**
 * Reaction to a package name that fails BaseActivity's check (1 from onCreate, 2 from
 * onDestroy): the process ends after the random delay it was posted with.
 */
public final class j_2 implements Runnable {
    public final long delay;
    public final int id;

    public j_2(long delay, int id) {
        this.delay = delay;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 1:
            case 2:
                Process.killProcess(Process.myPid());
                break;
            default:
                break;
        }
    }
}
