/*
 * Binds a text editing layout: mapBindings fills twelve slots, three of which go to PanelBinding,
 * and slot 3 holds the included confirm-only tab bar binding. Bit 0 of mDirtyFlags, raised by
 * invalidateAll, makes executeBindings load the text menu tab array from resources and hand it to
 * that tab bar, after which the tab bar's own bindings run. No variables are bound, so setVariable
 * changes nothing.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;


public final class TextEditBinding extends PanelBinding {

    /**
     * Twelve slots cover indexes 0 to 11, matching the count passed to mapBindings.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(12);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The confirm_only_menu_tab_bar include lives in the root at slot 0, and its binding is
        // placed in slot 3.
        sIncludes.setIncludes(0, new String[]{"confirm_only_menu_tab_bar"},
                new int[]{3}, new int[]{R.layout.confirm_only_menu_tab_bar});
        sViewsWithIds.put(R.id.color_picker_id, 2);
        sViewsWithIds.put(R.id.input_panel, 4);
        sViewsWithIds.put(R.id.font_panel, 5);
        sViewsWithIds.put(R.id.other_panel, 6);
        sViewsWithIds.put(R.id.text_align_left, 7);
        sViewsWithIds.put(R.id.text_align_center, 8);
        sViewsWithIds.put(R.id.text_align_right, 9);
        sViewsWithIds.put(R.id.text_shadow_slider, 10);
        sViewsWithIds.put(R.id.text_alpha_slider, 11);
    }
    public final TabArrayBinding2 toolbarBinding;
    /**
     * All bits are set until the constructor's closing invalidateAll() narrows the value to 0x1.
     */
    public long mDirtyFlags = -1L;

    public TextEditBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    // Views are mapped from the layout once, then handed to the base class
    private TextEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // PanelBinding receives the views at slots 1, 2 and 4, in that order.
        super(bindingComponent, root, (FrameLayout) bindings[1],
            (View) bindings[2],
            (FrameLayout) bindings[4]);
        FrameLayout framePanel = (FrameLayout) bindings[1];
        View colorPickerId = (View) bindings[2];
        ListView fontPanel = (ListView) bindings[5];
        FrameLayout inputPanel = (FrameLayout) bindings[4];
        LinearLayout otherPanel = (LinearLayout) bindings[6];
        ImageButton textAlignCenter = (ImageButton) bindings[8];
        ImageButton textAlignLeft = (ImageButton) bindings[7];
        ImageButton textAlignRight = (ImageButton) bindings[9];
        SeekBar textAlphaSlider = (SeekBar) bindings[11];
        SeekBar textShadowSlider = (SeekBar) bindings[10];
        this.frame.setTag(null);
        this.toolbarBinding = (TabArrayBinding2) bindings[3];
        if (this.toolbarBinding != null) {
            setContainedBinding(this.toolbarBinding);
        }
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
        // A pending change inside the tab bar also counts as pending for this layout.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag, so every invalidateAll() reloads the tab array on the next executeBindings().
            mDirtyFlags = 0x1L;
        }
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts every id but stores nothing and raises no flag.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // A new TypedArray is obtained from resources on each pass in which bit 0 was set, for
            // example the first pass after construction.
            this.toolbarBinding.setTypedArray(getRoot().getResources().obtainTypedArray(R.array.text_menu_tabs));
        }
        // The tab bar's bindings run after it has received the array, so the array is applied in
        // this same pass.
        executeBindingsOn(toolbarBinding);
    }
}
