/*
 * Walks the list's children, marking each selected only when its id matches, and smooth-scrolls so
 * the match's centre lands mid-view. It reads the children's left and width, so it gives correct
 * results only after layout.
 */
package g1;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * Selects the list child with the given id, and only it, and scrolls it to the middle.
 */
public final class ScrollToSelection implements Runnable {
    public final Fragment fragment;
    public final LinearLayout list;
    public final int selectedId;
    public final HorizontalScrollView scroller;

    public ScrollToSelection(Fragment fragment, LinearLayout list, int selectedId, HorizontalScrollView scroller) {
        this.fragment = fragment;
        this.list = list;
        this.selectedId = selectedId;
        this.scroller = scroller;
    }

    @Override
    public void run() {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            child.setSelected(child.getId() == selectedId);
            if (child.getId() == selectedId) {
                int center = child.getLeft() + child.getWidth() / 2;
                // A child at left 600 and width 200 has its centre at 700. In a 400-wide scroller
                // it scrolls to 700 - 200 = 500. Near the start a negative target is clamped to 0.
                scroller.smoothScrollTo(Math.max(0, center - scroller.getWidth() / 2), 0);
            }
        }
    }
}
