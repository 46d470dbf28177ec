/*
 * Posts runnables to the main thread's looper after a delay, through one shared handler.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public final class AspectRatios {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }
}
