/*
 * Calls one of three editor methods with the stored value, picked by kind: 2 calls v0, 3 calls
 * addEffect, and any other kind calls y0.
 */
package v6;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Menu choices applied once the video editor is resumed: 2 filter, 3 effect, 4 pattern.
 */
public final class n1_2 implements Runnable {
    public final VideoEditActivity a;
    public final int b;
    public final int c;

    public n1_2(VideoEditActivity activity, int value, int kind) {
        a = activity;
        b = value;
        c = kind;
    }

    @Override
    public final void run() {
        switch (c) {
            case 2:
                a.v0(b);
                return;
            case 3:
                a.addEffect(b);
                return;
            // Any kind other than 2 or 3 lands here, not only 4.
            default:
                a.y0(b);
        }
    }
}
