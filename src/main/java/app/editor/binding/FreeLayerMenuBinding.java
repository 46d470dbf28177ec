/*
 * Binds the free-layer menu layout without pushing any data into it. mapBindings finds seven
 * views, including a title bar, play and confirm controls, a progress bar, the layer list and an
 * align indicator. The constructor only clears the root view's tag and then marks itself dirty.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.calvotor.daguerre.R;

/**
 * Binding with no variables or includes. Its only state is the bit that invalidateAll() sets.
 */
public final class FreeLayerMenuBinding extends ComponentBinding {

    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = 0;

    /**
     * Passes straight through to ComponentBinding. The private constructor reaches the superclass
     * through this one, with a count of 0.
     */
    public FreeLayerMenuBinding(Object bindingComponent, View rootView, int localFieldCount) {
        super(bindingComponent, rootView, localFieldCount);
    }

    public FreeLayerMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // No include table is given, so every slot holds a plain view. Only slot 0 is used.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 7, null, VIEW_ID_MAP));
    }

    private FreeLayerMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // Chains to the public constructor above, where the field initializer sets dirtyFlags to 0
        // before invalidateAll() sets bit 1.
        this(bindingComponent, rootView, 0);
        ((View) bindings[0]).setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the bit is the whole pass; no view is written.
            this.dirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variables exist. Every id is reported as handled and the value is ignored.
        return true;
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.menu_title_bar, 1);
        VIEW_ID_MAP.put(R.id.menu_play, 2);
        VIEW_ID_MAP.put(R.id.progress_bar, 3);
        VIEW_ID_MAP.put(R.id.menu_confirm, 4);
        VIEW_ID_MAP.put(R.id.free_layer_list, 5);
        VIEW_ID_MAP.put(R.id.align_indicator, 6);
    }
}
