/*
 * Binds the blur menu layout. The constructor maps nine view slots, registers the included tab bar
 * at slot 4 as a child binding and marks everything dirty. The one dirty bit, set by
 * invalidateAll(), makes executeBindings() load the frame_menu_tabs typed array and hand it to the
 * tab bar. The tab bar's own pending bindings then run. No variables are bound, so after the first
 * pass nothing marks this binding dirty again until invalidateAll() is called.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class BlurMenuBinding extends OverlayBinding {

    /**
     * Declares that the confirm_only_menu_tab_bar layout sits inside view 0 and that its binding
     * fills slot 4 of the bindings array.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Ids of the views that mapBindings places by id, at slots 2, 3 and 5 to 8.
     */
    public static final SparseIntArray VIEW_ID_MAP;
    /**
     * The constructor's invalidateAll() call replaces this start value with bit 1 alone.
     */
    public long dirtyFlags = -1L;
    public final TabArrayBinding2 menuTabBar;
    public final FrameLayout containerLayout;

    public BlurMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // mapBindings returns a nine-slot array filled from the view tree, and the private
        // constructor unpacks it.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 9, INCLUDES, VIEW_ID_MAP));
    }

    private BlurMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // The views at slots 2 and 3, mapped from the color_panel and gradient_panel ids, go to
        // the superclass.
        super(bindingComponent, rootView, (android.view.View) bindings[2], (android.view.View) bindings[3]);
        final android.widget.RelativeLayout blurPanel;
        final android.widget.SeekBar frameBlurSeekBar;
        final android.widget.TextView frameBlurTxt;
        final androidx.recyclerview.widget.RecyclerView pttenPanel;
        blurPanel = (android.widget.RelativeLayout) bindings[5];
        frameBlurSeekBar = (android.widget.SeekBar) bindings[7];
        frameBlurTxt = (android.widget.TextView) bindings[6];
        pttenPanel = (androidx.recyclerview.widget.RecyclerView) bindings[8];

        // Slot 4 holds the included tab bar's binding. Registering it as contained makes this
        // binding its parent for rebinds.
        this.menuTabBar = (TabArrayBinding2) bindings[4];
        if (this.menuTabBar != null) {
            setContainedBinding(this.menuTabBar);
        }
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        // Slot 1 is kept as containerLayout, and its tag, which mapBindings read to place it, is
        // cleared.
        this.containerLayout = (android.widget.FrameLayout) bindings[1];
        this.containerLayout.setTag(null);
        setRootTag(rootView);
        // Sets bit 1 and invalidates the tab bar, so the first executeBindings() pushes the tab
        // array.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        synchronized (this) {
            // The flags are read and cleared under the same lock, so a bit set by another thread
            // during this pass survives for the next pass instead of being lost.
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if (_dirtyFlags != 0) {
            if ((_dirtyFlags & 0x1) != 0x0) {
                {
                    int framesTypedArrayResourceId =
                            R.array.frame_menu_tabs;
                    android.content.res.TypedArray menuTabBarTypedArrayAndroidTypedArrayObtainTypedArrayForResourceFramesTypedArrayResourceIdMenuTabBarJavaLangObjectGetResourcesObtainTypedArray =
                            getRoot().getResources().obtainTypedArray(framesTypedArrayResourceId);
                    // setTypedArray is abstract. In TabArrayItemBinding it stores the array, sets
                    // that binding's bit 1 and requests a rebind.
                    this.menuTabBar.setTypedArray(menuTabBarTypedArrayAndroidTypedArrayObtainTypedArrayForResourceFramesTypedArrayResourceIdMenuTabBarJavaLangObjectGetResourcesObtainTypedArray);
                }
            }
        }
        // Runs after setTypedArray, so the tab bar applies the new array in this same pass. It
        // runs even when this binding was clean, because the tab bar may have pending work of its
        // own.
        executeBindingsOn(this.menuTabBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The child is checked outside this binding's lock. Its pending work counts as pending
        // here.
        if (menuTabBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR, so any earlier bits are replaced by bit 1, the only bit
            // executeBindings() tests.
            this.dirtyFlags = 0x1L;
        }
        // Invalidating the child as well means a full rebind also redraws the tab bar.
        menuTabBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // There are no variables here. Every id is reported as handled and the value is ignored.
        return true;
    }

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(9);
        INCLUDES.setIncludes(
                0
                , new String[]{"confirm_only_menu_tab_bar"}
                , new int[]{4}
                , new int[]{R.layout.confirm_only_menu_tab_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.color_panel, 2);
        VIEW_ID_MAP.put(R.id.gradient_panel, 3);
        VIEW_ID_MAP.put(R.id.blur_panel, 5);
        VIEW_ID_MAP.put(R.id.frame_blur_txt, 6);
        VIEW_ID_MAP.put(R.id.frame_blur_seekbar, 7);
        VIEW_ID_MAP.put(R.id.patten_panel, 8);
    }
}
