package insets;

import android.view.View;

public final class ViewInsets {

    /** Pads the view by the given top and bottom insets. */
    public static void apply(View view, int top, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + top, view.getPaddingRight(), view.getPaddingBottom() + bottom);
    }
}
