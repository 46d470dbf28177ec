package listener;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * Layout listeners that keep the system's edge swipe off a view: a strip `width` wide at its left
 * and right edges (rects 0 and 1). Cases 4 and 5: the effect screen's list and sliders.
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
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (id) {
            case 4:
            case 5:
                rects.get(0).set(0, 0, width, bottom - top);
                rects.get(1).set(right - left - width, 0, right - left, bottom - top);
                view.setSystemGestureExclusionRects(rects);
                break;
        }
    }
}
