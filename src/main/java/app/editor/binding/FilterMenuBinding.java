/*
 * Binds the filter menu, which has one included title bar above the filter preview list and
 * another above the strength seek bar. The constructor maps nine slots, gives the preview layout
 * at slot 2 to the superclass as contentLayout and registers both bars as children.
 * invalidateAll() sets bit 1 and invalidates the bars. executeBindings() then titles the first
 * with edit_toolbar_filter and the second with edit_sub_toolbar_strength. It runs both bars'
 * pending bindings on every pass, the filter bar first.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class FilterMenuBinding extends SingleLayoutBinding {

    /**
     * The same menu_title_bar layout is included twice: inside view 1 into slot 3, and inside view
     * 2 into slot 4.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Slots 5 to 8 hold the scroll view, preview list, strength label and strength seek bar, found
     * by these ids.
     */
    public static final SparseIntArray VIEW_ID_MAP;
    /**
     * Replaced by bit 1 when the constructor calls invalidateAll().
     */
    public long dirtyFlags = -1L;
    public final FrameLayout containerLayout;
    public final TitleBarBinding filterTitleBar;
    public final TitleBarBinding strengthTitleBar;

    public FilterMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // Nine slots: 0 the FrameLayout root container, 1 and 2 LinearLayouts, 3 and 4 the bars,
        // and 5 to 8 by id.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 9, INCLUDES, VIEW_ID_MAP));
    }

    private FilterMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // The superclass stores slot 2 as contentLayout before the body runs, which the tag
        // clearing below depends on.
        super(bindingComponent, rootView, (android.widget.LinearLayout) bindings[2]);
        final android.widget.LinearLayout filterScrollView;
        final android.widget.TextView filterStrengthLabel;
        final android.widget.SeekBar filterStrengthSeekBar;
        final android.widget.LinearLayout previewLayout;
        final androidx.recyclerview.widget.RecyclerView previewListView;
        filterScrollView = (android.widget.LinearLayout) bindings[5];
        filterStrengthLabel = (android.widget.TextView) bindings[7];
        filterStrengthSeekBar = (android.widget.SeekBar) bindings[8];
        previewLayout = (android.widget.LinearLayout) bindings[2];
        previewListView = (androidx.recyclerview.widget.RecyclerView) bindings[6];

        // contentLayout is slot 2, the same view as the local previewLayout.
        this.contentLayout.setTag(null);
        this.containerLayout = (android.widget.FrameLayout) bindings[0];
        this.containerLayout.setTag(null);
        ((android.widget.LinearLayout) bindings[1]).setTag(null);
        // Slot 3 holds the filter title bar, included inside view 1.
        this.filterTitleBar = (TitleBarBinding) bindings[3];
        if (this.filterTitleBar != null) {
            setContainedBinding(this.filterTitleBar);
        }
        // Slot 4 holds the strength title bar, included inside view 2.
        this.strengthTitleBar = (TitleBarBinding) bindings[4];
        if (this.strengthTitleBar != null) {
            setContainedBinding(this.strengthTitleBar);
        }
        setRootTag(rootView);
        // Sets bit 1 and invalidates both bars, so the first pass titles them.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        synchronized (this) {
            // The flags are copied and zeroed under one lock, so a bit set during the pass is left
            // for the next.
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if (_dirtyFlags != 0) {
            if ((_dirtyFlags & 1) != 0x0) {
                {
                    // Both titles are set under the single bit-1 check, so one invalidateAll()
                    // rewrites both.
                    java.lang.String filterTitleBarTitleAndroidStringEditToolbarFilterFilterTitleBarJavaLangStringGetResourcesGetString =
                            getRoot().getResources().getString(R.string.edit_toolbar_filter);
                    this.filterTitleBar.setTitle(filterTitleBarTitleAndroidStringEditToolbarFilterFilterTitleBarJavaLangStringGetResourcesGetString);
                }
                {
                    java.lang.String strengthTitleBarTitleAndroidStringEditSubToolbarStrengthStrengthTitleBarJavaLangStringGetResourcesGetString =
                            getRoot().getResources().getString(R.string.edit_sub_toolbar_strength);
                    this.strengthTitleBar.setTitle(strengthTitleBarTitleAndroidStringEditSubToolbarStrengthStrengthTitleBarJavaLangStringGetResourcesGetString);
                }
            }
        }
        // Each bar applies its new title here, after setTitle. Both run even on passes where this
        // binding was clean.
        executeBindingsOn(this.filterTitleBar);
        executeBindingsOn(this.strengthTitleBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work left in either title bar means this binding is still pending.
        if (filterTitleBar.hasPendingBindings()) {
            return true;
        }
        if (strengthTitleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assignment drops earlier bits in favour of bit 1.
            this.dirtyFlags = 0x1L;
        }
        // Both bars are invalidated so the next pass redraws all of them.
        filterTitleBar.invalidateAll();
        strengthTitleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // No variables exist here. Any id returns true without storing the value.
        return true;
    }

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(9);
        INCLUDES.setIncludes(
                1
                , new String[]{"menu_title_bar"}
                , new int[]{3}
                , new int[]{R.layout.menu_title_bar});
        INCLUDES.setIncludes(
                2
                , new String[]{"menu_title_bar"}
                , new int[]{4}
                , new int[]{R.layout.menu_title_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.filter_scrollview, 5);
        VIEW_ID_MAP.put(R.id.preview_list_view, 6);
        VIEW_ID_MAP.put(R.id.filter_strength_label, 7);
        VIEW_ID_MAP.put(R.id.filter_strength_seek_bar, 8);
    }
}
