/*
 * Binds a list layout in which slot 1 is an included scroll tab bar binding and slot 2 is a
 * RecyclerView. Two dirty bits drive it: setVariable with id 3 stores an int array and raises bit
 * 0, and invalidateAll raises bit 1. executeBindings clears the flags under the lock and pushes
 * the stored array to the tab bar when either bit is set. It sets the visible tab count only on
 * bit 1, then flushes the tab bar.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;


public final class ScrollTabListBinding extends SingleViewBinding  {

    /**
     * Three slots cover indexes 0 to 2. This must match the count passed to mapBindings in the
     * constructor.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(3);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sIncludes.setIncludes(0, new String[]{"menu_scroll_tab_bar"},
                new int[]{1}, new int[]{R.layout.menu_scroll_tab_bar});
        sViewsWithIds.put(R.id.pkg_list_view, 2);
    }
    public final IntArrayTabBinding menuScrollTabBar;
    /**
     * Starts with every bit set. The invalidateAll() call at the end of the constructor narrows it to 0x2.
     */
    public long mDirtyFlags = -1L;

    public ScrollTabListBinding(DataBindingComponent bindingComponent, View root) {
        // Views are mapped in the constructor body after the super call, so none of the mapped
        // views is passed to the base class.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        RecyclerView pkgListView = (RecyclerView) bindings[2];
        this.menuScrollTabBar = (IntArrayTabBinding) bindings[1];
        if (this.menuScrollTabBar != null) {
            setContainedBinding(this.menuScrollTabBar);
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
        if (menuScrollTabBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so a pending bit 0 is dropped; nothing is lost,
            // because bit 1 also pushes the array.
            mDirtyFlags = 0x2L;
        }
        menuScrollTabBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
        case 3 :
            {
                this.view = (int[]) variable;
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                notifyPropertyChanged(3);
                requestRebind();
                return true;
            }
        }
        // Any other id is rejected with false and leaves the flags untouched.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The array is read after the flags were cleared, so a setVariable() arriving at this
        // point raises bit 0 again and gets its own later pass.
        int[] indexes = (int[]) this.view;
        // bit 0: indexes changed, bit 1: full rebind
        if ((dirtyFlags & 0x3L) != 0) {
            this.menuScrollTabBar.setTabIds(indexes);
        }
        // Example: a setVariable(3) on its own gives 0x1, so only the tab ids change; after
        // invalidateAll() the snapshot is 0x2, and both the ids and the count of 5.5 visible tabs
        // are set.
        if ((dirtyFlags & 0x2L) != 0) {
            this.menuScrollTabBar.setVisibleTabCount(5.5f);
        }
        executeBindingsOn(menuScrollTabBar);
    }
}
