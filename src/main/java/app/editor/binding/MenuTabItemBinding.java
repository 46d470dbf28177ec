/*
 * Binds a tab strip whose container is filled from a TypedArray. setTypedArray, or setVariable
 * with id 3, stores the array and sets bit 0x1, while invalidateAll sets bit 0x2. Either bit
 * passes the 0x3 mask, so executeBindings then hands the container, the array and the
 * menu_tab_item layout to AppUtils.fillLayoutWithDrawables.
 */
package app.editor.binding;

import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import app.display.AppUtils;
import com.calvotor.daguerre.R;

public final class  MenuTabItemBinding extends TabArrayBaseBinding {

    public long dirtyFlags;

    /**
     * Only the cancel and confirm views are looked up by id, into slots 2 and 3 of a four-slot
     * array. Slots 0 and 1 are the root layout and the tab container.
     */
    public static final SparseIntArray tabIndexByViewId;
    static {
        tabIndexByViewId = new SparseIntArray();
        tabIndexByViewId.put(R.id.menu_cancel, 2);
        tabIndexByViewId.put(R.id.menu_confirm, 3);
    }

    public MenuTabItemBinding(DataBindingComponent bindingComponent, View view, RelativeLayout rootLayout, LinearLayout container) {
        super(bindingComponent, view, rootLayout, container);
    }

    public MenuTabItemBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, null, tabIndexByViewId));
    }

    private MenuTabItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots 0 and 1 become rootLayout and tabContainer through the superclass constructor.
        // Their tags are cleared only after that constructor has assigned them.
        this(bindingComponent, view, (RelativeLayout) bindings[0], (LinearLayout) bindings[1]);
        rootLayout.setTag(null);
        tabContainer.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read after the flags are cleared. If an array is set during this call, it is either
        // applied here or flagged again for the next pass.
        TypedArray tabIconArray = typedArray;
        if ((dirtyFlags & 0x3L) != 0) {
            AppUtils.fillLayoutWithDrawables(tabContainer, tabIconArray, R.layout.menu_tab_item);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 drops a pending 0x1, but 0x2 alone still triggers the fill.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3 :
                setTypedArray((TypedArray) variable);
                return true;
        }
        // Any id other than 3 returns false, meaning the variable was not used.
        return false;
    }

    @Override
    public final void setTypedArray(TypedArray typedArray) {
        // The field is written outside the lock, and only the flag update is synchronized.
        this.typedArray = typedArray;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }
}
