/*
 * Concrete tab bar driven by a TypedArray. setTypedArray, or setVariable with id 3, stores the
 * array and sets bit 1, while invalidateAll() sets bit 2. Either bit makes executeBindings() pass
 * tabContainer, the array and the menu_tab_item layout to AppUtils.fillLayoutWithDrawables. Three
 * slots are mapped: the root RelativeLayout, the tab container and the confirm view by id.
 */
package app.editor.binding;

import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.display.AppUtils;

import com.calvotor.daguerre.R;

public final class TabArrayItemBinding extends TabArrayBinding2 {

    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = 0;

    public TabArrayItemBinding(DataBindingComponent bindingComponent, View rootView, android.widget.RelativeLayout rootLayout, android.widget.LinearLayout tabContainer) {
        super(bindingComponent, rootView, rootLayout, tabContainer);
    }

    public TabArrayItemBinding(DataBindingComponent bindingComponent, View rootView) {
        // Three slots: 0 the root RelativeLayout, 1 the tab container, and 2 the confirm view.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 3, null, VIEW_ID_MAP));
    }

    private TabArrayItemBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // Slots 0 and 1 go to the superclass fields. Slot 2 is found but not kept.
        this(bindingComponent, rootView, (android.widget.RelativeLayout) bindings[0], (android.widget.LinearLayout) bindings[1]);
        rootLayout.setTag(null);
        tabContainer.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public final void setTypedArray(TypedArray typedArray) {
        this.typedArray = typedArray;
        synchronized (this) {
            // OR keeps a pending bit 2 from invalidateAll().
            this.dirtyFlags |= 0x1L;
        }
        // Notifies listeners of property id 3, the same id setVariable maps to this setter.
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        TypedArray typedArray = null;
        synchronized (this) {
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read after the flags are taken. After construction only bit 2 is set, so the array
        // passed may still be null.
        typedArray = this.typedArray;
        if (_dirtyFlags != 0) {
            // Mask 0x3: either a new array or a full invalidate refills the container.
            if ((_dirtyFlags & 0x3) != 0x0) {
                {
                    AppUtils.fillLayoutWithDrawables(tabContainer, typedArray, R.layout.menu_tab_item);
                }
            }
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
            // Replaces a pending bit 1, which is fine because 0x2 also passes the 0x3 mask.
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            // A value of any type other than TypedArray throws ClassCastException here.
            setTypedArray((TypedArray) variable);
        } else {
            return false;
        }
        return true;
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.menu_confirm, 2);
    }
}
