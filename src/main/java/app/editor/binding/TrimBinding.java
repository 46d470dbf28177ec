package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.n_2;

import com.calvotor.daguerre.R$id;
import com.calvotor.daguerre.R$layout;
import com.calvotor.daguerre.R$string;
import com.calvotor.daguerre.widget.RangeCoverView;

/**
 * Binds the trim screen: title bar include in slot 1, thumbnail strip, range cover and range view
 * with left and right thumbs, a tip view and three timestamp labels.
 */
public final class TrimBinding extends OverlayBinding {

    /**
     * Eleven slots cover indexes 0 to 10, matching the count passed to n_2.p.
     */
    public static final render.FrameRenderer sIncludes = new render.FrameRenderer(11);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sIncludes.setIncludes(0, new String[]{"menu_title_bar"},
                new int[]{1}, new int[]{R$layout.menu_title_bar});
        sViewsWithIds.put(R$id.thumb_list_view, 2);
        sViewsWithIds.put(R$id.trim_range_cover, 3);
        sViewsWithIds.put(R$id.trim_range_view, 4);
        sViewsWithIds.put(R$id.range_tip_view, 5);
        sViewsWithIds.put(R$id.range_left_thumb, 6);
        sViewsWithIds.put(R$id.range_right_thumb, 7);
        sViewsWithIds.put(R$id.trim_left_ts, 8);
        sViewsWithIds.put(R$id.trim_right_ts, 9);
        sViewsWithIds.put(R$id.trim_duration_ts, 10);
    }
    public final TitleBarBinding titleBar;
    public long mDirtyFlags = -1L;

    public TrimBinding(View root) {
        // Java allows no statements before super(), so the slot array is built in this call and
        // handed to the private constructor.
        this(root, n_2.p(root, 11, sIncludes, sViewsWithIds));
    }

    // Views are mapped from the layout once, then handed to the base class
    private TrimBinding(View root, Object[] bindings) {
        // contentView gets the tip view (slot 5) and boundData gets the range view (slot 4). Both
        // are FrameLayouts.
        super(null, root, (FrameLayout) bindings[5],
            (FrameLayout) bindings[4]);
        AppCompatImageView rangeLeftThumb = (AppCompatImageView) bindings[6];
        AppCompatImageView rangeRightThumb = (AppCompatImageView) bindings[7];
        FrameLayout rangeTipView = (FrameLayout) bindings[5];
        LinearLayout thumbListView = (LinearLayout) bindings[2];
        TextView trimDurationTs = (TextView) bindings[10];
        TextView trimLeftTs = (TextView) bindings[8];
        RangeCoverView trimRangeCover = (RangeCoverView) bindings[3];
        FrameLayout trimRangeView = (FrameLayout) bindings[4];
        TextView trimRightTs = (TextView) bindings[9];
        this.titleBar = (TitleBarBinding) bindings[1];
        if (this.titleBar != null) {
            this.titleBar.p = this;
        }
        LinearLayout root_  = (LinearLayout) bindings[0];
        root_.setTag(null);
        r(root);
        // rebind dirty flags
        k();
    }

    @Override
    public final boolean j() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.j()) {
            return true;
        }
        return false;
    }

    @Override
    public final void k() {
        synchronized (this) {
            // Only bit 0 exists, so every k() makes the next a() set the title again.
            mDirtyFlags = 0x1L;
        }
        titleBar.k();
        q();
    }

    @Override
    public final boolean s(int variableId, Object variable) {
        return true;
    }

    @Override
    public final void a() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The title is read from resources each time bit 0 is set.
            this.titleBar.setTitle(f.getResources().getString(R$string.edit_toolbar_trim));
        }
        titleBar.e();
    }
}
