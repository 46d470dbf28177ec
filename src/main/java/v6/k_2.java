package v6;

import android.widget.HorizontalScrollView;

/**
 * Case 1: scrolls the menu back to its start.
 */
public final class k_2 implements Runnable {
    public final HorizontalScrollView a;
    public final int b;

    public k_2(HorizontalScrollView scrollView, int kind) {
        a = scrollView;
        b = kind;
    }

    @Override
    public final void run() {
        a.scrollTo(0, 0);
    }
}
