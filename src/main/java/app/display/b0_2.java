package app.display;

import android.view.View;

/**
 * The title bar and the bottom gap of an editor layout.
 */
public final class b0_2 {
    public final View a;
    public final View b;

    public b0_2(View titleBar, View bottomGap) {
        a = titleBar;
        b = bottomGap;
    }
}
