/*
 * Binds the trim screen's layout. mapBindings fills eleven slots; the range tip view at slot 5 and
 * the range view at slot 4 go to OverlayBinding as contentView and boundData, and slot 1 holds the
 * included title bar binding. Bit 0 of mDirtyFlags, raised by invalidateAll, makes executeBindings
 * set the trim title before the title bar's own bindings run.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.style.daguerre.widget.RangeCoverView;
import com.calvotor.daguerre.R;


public final class TrimBinding extends OverlayBinding {

    /**
     * Eleven slots cover indexes 0 to 10, matching the count passed to mapBindings.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(11);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The menu_title_bar include sits in the root at slot 0, and its binding fills slot 1.
        sIncludes.setIncludes(0, new String[]{"menu_title_bar"},
                new int[]{1}, new int[]{R.layout.menu_title_bar});
        sViewsWithIds.put(R.id.thumb_list_view, 2);
        sViewsWithIds.put(R.id.trim_range_cover, 3);
        sViewsWithIds.put(R.id.trim_range_view, 4);
        sViewsWithIds.put(R.id.range_tip_view, 5);
        sViewsWithIds.put(R.id.range_left_thumb, 6);
        sViewsWithIds.put(R.id.range_right_thumb, 7);
        sViewsWithIds.put(R.id.trim_left_ts, 8);
        sViewsWithIds.put(R.id.trim_right_ts, 9);
        sViewsWithIds.put(R.id.trim_duration_ts, 10);
    }
    public final TitleBarBinding titleBar;
    /**
     * Every bit is set at first; the constructor's final invalidateAll() sets the value to 0x1.
     */
    public long mDirtyFlags = -1L;

    public TrimBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    // Views are mapped from the layout once, then handed to the base class
    private TrimBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two views are passed, so the four-argument OverlayBinding constructor runs and boundData
        // holds the range view from slot 4.
        super(bindingComponent, root, (FrameLayout) bindings[5],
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
            setContainedBinding(this.titleBar);
        }
        // Only the root's tag is cleared here; the views at slots 4 and 5 keep theirs.
        LinearLayout root_  = (LinearLayout) bindings[0];
        root_.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the title bar also counts as pending for the trim layout.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Only bit 0 exists, so every invalidateAll() makes the next executeBindings() set the title again.
            mDirtyFlags = 0x1L;
        }
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Every id is accepted, but nothing is stored and no flag is raised.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after construction the snapshot is 0x1, so the trim title is written once;
        // later passes read 0 until invalidateAll() runs again.
        if ((dirtyFlags & 0x1L) != 0) {
            this.titleBar.setTitle(getRoot().getResources().getString(R.string.edit_toolbar_trim));
        }
        // The title bar's bindings run after the title is set, so the change lands in this pass.
        executeBindingsOn(titleBar);
    }
}
