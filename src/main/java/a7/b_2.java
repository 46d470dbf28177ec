/*
 * After each layout, on API 29 and up, reshapes two reused Rects into full-height strips b pixels
 * wide at the left and right edges, and sets them as the view's gesture exclusion rects.
 */
package a7;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.List;

/**
 * Case 5: keeps system back gestures off both edges of the menu.
 */
public final class b_2 implements View.OnLayoutChangeListener {
    public final List<Rect> a;
    public final int b;
    public final int c;

    public b_2(List<Rect> rects, int exclusionSize, int kind) {
        a = rects;
        b = exclusionSize;
        c = kind;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                     int oldRight, int oldBottom) {
        if (Build.VERSION.SDK_INT >= 29) {
            // For example, a 1080-wide view with b at 48 excludes x from 0 to 48 and from 1032 to
            // 1080.
            a.get(0).set(0, 0, b, bottom - top);
            a.get(1).set(right - left - b, 0, right - left, bottom - top);
            v.setSystemGestureExclusionRects(a);
        }
    }
}
