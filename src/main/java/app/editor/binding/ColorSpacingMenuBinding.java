/*
 * Binds the color and spacing menu. The color panel at slot 2 goes to the superclass as its single
 * view, while the spacing icon, text and seek bar are looked up but not kept. invalidateAll() sets
 * bit 1 and invalidates the included title bar. executeBindings() then sets the title bar text to
 * the edit_toolbar_border string and runs the title bar's pending bindings. No variables are
 * bound, so only invalidateAll() causes further work.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class ColorSpacingMenuBinding extends SingleViewBinding {

    /**
     * The menu_title_bar layout is included inside view 0, and its binding fills slot 3.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;
    public final TitleBarBinding menuTitleBar;

    public ColorSpacingMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // Seven slots: 0 the root LinearLayout, 1 a RelativeLayout, 2 the color panel, 3 the title
        // bar binding, and 4 to 6 the spacing row.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 7, INCLUDES, VIEW_ID_MAP));
    }

    private ColorSpacingMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // Slot 2 is handed to the superclass here and is also cast into colorPanel below, so both
        // refer to the same view.
        super(bindingComponent, rootView, (android.view.View) bindings[2]);
        final android.view.View colorPanel;
        final android.widget.ImageView spacingIcon;
        final android.widget.SeekBar spacingSeekBar;
        final android.widget.TextView spacingText;
        colorPanel = (android.view.View) bindings[2];
        spacingIcon = (android.widget.ImageView) bindings[4];
        spacingSeekBar = (android.widget.SeekBar) bindings[6];
        spacingText = (android.widget.TextView) bindings[5];

        // Slot 3 is the included title bar. It is registered as a child so its rebinds follow this
        // binding.
        this.menuTitleBar = (TitleBarBinding) bindings[3];
        if (this.menuTitleBar != null) {
            setContainedBinding(this.menuTitleBar);
        }
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        ((android.widget.RelativeLayout) bindings[1]).setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the flags under one lock keeps any bit set mid-pass for the next
            // pass.
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if (_dirtyFlags != 0) {
            if ((_dirtyFlags & 1) != 0x0) {
                {
                    java.lang.String menuTitleBarTitleAndroidStringEditToolbarBorderMenuTitleBarJavaLangStringGetResourcesGetString =
                            getRoot().getResources().getString(R.string.edit_toolbar_border);
                    this.menuTitleBar.setTitle(menuTitleBarTitleAndroidStringEditToolbarBorderMenuTitleBarJavaLangStringGetResourcesGetString);
                }
            }
        }
        // The title bar runs its own pending bindings after setTitle, on every pass.
        executeBindingsOn(this.menuTitleBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (menuTitleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assignment replaces any earlier bits with bit 1.
            this.dirtyFlags = 0x1L;
        }
        menuTitleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // No variables exist. Every id is reported as handled and the value is dropped.
        return true;
    }

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(7);
        INCLUDES.setIncludes(
                0
                , new String[]{"menu_title_bar"}
                , new int[]{3}
                , new int[]{R.layout.menu_title_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.color_panel, 2);
        VIEW_ID_MAP.put(R.id.spacing_icon, 4);
        VIEW_ID_MAP.put(R.id.spacing_text, 5);
        VIEW_ID_MAP.put(R.id.spacing_seek_bar, 6);
    }
}
