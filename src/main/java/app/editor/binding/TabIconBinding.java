/*
 * Binds one tab icon: an ImageView inside a RelativeLayout whose view id comes from a resource
 * array. setVariable with id 2 stores the tab index and sets bit 0x1. Id 1, or setIconDrawable,
 * stores the drawable and sets bit 0x2, and invalidateAll sets bit 0x4. executeBindings applies a
 * new root id when bit 0x1 or 0x4 is set, and a new drawable when bit 0x2 or 0x4 is set.
 */
package app.editor.binding;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public final class TabIconBinding extends ViewDataBinding  {

    public final RelativeLayout root;
    public final ImageView icon;
    public long dirtyFlags;
    public Drawable iconDrawable;
    /**
     * Holds an index into menu_tab_ids, not a view id. A null value is read as index 0.
     */
    public Integer tabId;

    public TabIconBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, null, null));
    }
    private TabIconBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);

        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        // Overwritten by the invalidateAll call two lines below, which leaves only 0x4 set.
        this.dirtyFlags = -1L;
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
        Integer tabId = this.tabId;
        Drawable iconDrawable = this.iconDrawable;
        int resolvedTabId = 0;
        // Example: with tabId 2 and bit 0x1 set, this reads the resource id at position 2 of
        // menu_tab_ids. If that entry holds no resource, getResourceId returns the fallback -1,
        // and -1 becomes the root's id.
        if ((dirtyFlags & 0x5L) != 0) {
            if (tabId != null) {
                resolvedTabId = tabId;
            } else {
                resolvedTabId = 0;
            }
            Resources resources = this.root.getResources();
            TypedArray tabIds = resources.obtainTypedArray(com.calvotor.daguerre.R.array.menu_tab_ids);
            resolvedTabId = tabIds.getResourceId(resolvedTabId, -1);
            // The array is recycled right after its single read.
            tabIds.recycle();
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.icon.setImageDrawable(iconDrawable);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Both updates use values captured at the start of the call, so a variable set
            // meanwhile waits for the next pass.
            this.root.setId(resolvedTabId);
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
            // Bit 0x4 alone reaches both branches of executeBindings, because it belongs to both
            // masks, 0x5 and 0x6.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 2 :
                this.tabId = (Integer) variable;
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                notifyPropertyChanged(2);
                requestRebind();
                return true;
            case 1 :
                setIconDrawable((Drawable) variable);
                return true;
        }
        // Ids other than 1 and 2 are rejected.
        return false;
    }

    public final void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
