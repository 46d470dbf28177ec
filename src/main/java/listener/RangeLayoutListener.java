package listener;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * Keeps system back gestures off the edges of a view: 3 the crop screen's menu, 4 and 5 the effect
 * screen's list and sliders. The two rects become strips of the given width at the left and right
 * of the laid-out view.
 */
public final class RangeLayoutListener implements View.OnLayoutChangeListener {
    public final int width;
    public final int id;
    public final List<Rect> rects;

    public RangeLayoutListener(int width, int id, List<Rect> rects) {
        this.width = width;
        this.id = id;
        this.rects = rects;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (id) {
            case 3:
            case 4:
            case 5:
                rects.get(0).set(0, 0, width, bottom - top);
                rects.get(1).set(right - left - width, 0, right - left, bottom - top);
                v.setSystemGestureExclusionRects(rects);
                break;
            default:
                break;
        }
    }
}
