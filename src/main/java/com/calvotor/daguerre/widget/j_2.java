package com.calvotor.daguerre.widget;

/**
 * Runs on the GL thread once an export is over, then hands its callback to the UI thread.
 */
public final class j_2 implements Runnable {
    public final VideoGLSurfaceView a;
    public final Runnable b;

    public j_2(VideoGLSurfaceView view, Runnable callback) {
        a = view;
        b = callback;
    }

    @Override
    public final void run() {
        if (b != null) {
            a.post(b);
        }
    }
}
