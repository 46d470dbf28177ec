package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.calvotor.daguerre.R;

/**
 * Binding with no variables or includes. Its only state is the bit that k() sets.
 */
public final class FreeLayerMenuBinding extends ComponentBinding {

    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = 0;

    public FreeLayerMenuBinding(Object bindingComponent, View rootView, int localFieldCount) {
        super(bindingComponent, rootView, localFieldCount);
    }

    @Override
    public final void a() {
        synchronized (this) {
            this.dirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean j() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void k() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        q();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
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
