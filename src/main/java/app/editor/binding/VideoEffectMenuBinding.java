/*
 * Binds the video effect menu layout without pushing any data into it. mapBindings finds seven
 * views, including a title bar, play and confirm controls, a progress bar, the effect list and an
 * align indicator. The constructor only clears the root view's tag and then marks itself dirty,
 * and executeBindings() just clears that mark.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.calvotor.daguerre.R;

/**
 * Binding with no variables and no included bindings. Its only state is the dirty bit that invalidateAll()
 * sets.
 */
public final class VideoEffectMenuBinding extends ComponentBinding {

    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = 0;

    /**
     * Passes straight through to ComponentBinding. The private constructor reaches the superclass
     * through this one with a count of 0.
     */
    public VideoEffectMenuBinding(Object bindingComponent, View rootView, int localFieldCount) {
        super(bindingComponent, rootView, localFieldCount);
    }

    public VideoEffectMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // Without an include table every slot is a plain view. Only slot 0 is used afterwards.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 7, null, VIEW_ID_MAP));
    }

    private VideoEffectMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // The field initializer runs in the chained constructor, setting dirtyFlags to 0 before
        // invalidateAll() sets bit 1.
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
        // There are no variables. Every id returns true and the value is ignored.
        return true;
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.menu_title_bar, 1);
        VIEW_ID_MAP.put(R.id.menu_play, 2);
        VIEW_ID_MAP.put(R.id.progress_bar, 3);
        VIEW_ID_MAP.put(R.id.menu_confirm, 4);
        VIEW_ID_MAP.put(R.id.video_effect_list, 5);
        VIEW_ID_MAP.put(R.id.align_indicator, 6);
    }
}
