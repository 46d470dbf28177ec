package views;

import android.view.View;
import android.widget.FrameLayout;

import com.calvotor.inframe1.R;

/**
 * The check mark of a picker cell.
 */
public final class SelectionMarker {
    public static void mark(FrameLayout container, boolean selected) {
        container.findViewById(R.id.media_check).setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
