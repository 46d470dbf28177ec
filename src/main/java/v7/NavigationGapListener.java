/*
 * Sets the height of the view with the given id to the window's bottom system inset each time the
 * content view's tree is laid out.
 */
package v7;

import android.view.View;
import android.view.ViewTreeObserver;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Keeps the bottom gap of the video editor as tall as the navigation bar under its menus.
 */
public final class NavigationGapListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public View a;
    public VideoEditActivity c;
    public View d;
    public ViewTreeObserver f;

    public NavigationGapListener(VideoEditActivity activity, int viewId) {
        c = activity;
        a = activity.findViewById(android.R.id.content);
        d = activity.findViewById(viewId);
    }

    @Override
    public final void onGlobalLayout() {
        if (d == null || a.getRootWindowInsets() == null) return;
        int height = a.getRootWindowInsets().getSystemWindowInsetBottom();
        // Only a changed height is written, because requestLayout starts another layout pass,
        // which calls this listener again.
        if (d.getLayoutParams().height != height) {
            d.getLayoutParams().height = height;
            d.requestLayout();
        }
    }
}
