/*
 * Binds a menu made of a scrolling tab bar above a package list. The int array passed as variable
 * 3 is stored in boundData and forwarded to the included tab bar's setTabIds, together with a
 * fixed visible count of 5.5. Two dirty bits split this work: bit 1 comes from setVariable and
 * forwards only the ids, while bit 2 comes from invalidateAll() and forwards both the ids and the
 * count. executeBindings() always ends by running the tab bar's own pending bindings.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class ScrollTabMenuBinding extends OverlayBinding {

    /**
     * The menu_scroll_tab_bar layout is included inside view 1, and its binding fills slot 2.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;
    public final IntArrayTabBinding tabMenu;

    public ScrollTabMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // Four slots: 0 the root RelativeLayout, 1 the content FrameLayout, 2 the tab bar binding,
        // and 3 the package list.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 4, INCLUDES, VIEW_ID_MAP));
    }

    private ScrollTabMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // Slot 1 goes to the superclass and comes back below as contentView.
        super(bindingComponent, rootView, (android.widget.FrameLayout) bindings[1]);
        final androidx.recyclerview.widget.RecyclerView pkgListView;
        pkgListView = (androidx.recyclerview.widget.RecyclerView) bindings[3];

        ((android.widget.RelativeLayout) bindings[0]).setTag(null);
        this.tabMenu = (IntArrayTabBinding) bindings[2];
        if (this.tabMenu != null) {
            setContainedBinding(this.tabMenu);
        }
        ((android.widget.FrameLayout) this.contentView).setTag(null);
        setRootTag(rootView);
        // Sets bit 2, so the first pass forwards both the ids and the 5.5 count.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        synchronized (this) {
            // Reading and zeroing under one lock keeps any bit set mid-pass for the next pass.
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // boundData is cast to an int array. setVariable is the only code here that writes it, and
        // it may still be null on the first pass.
        int[] y = (int[]) this.boundData;
        if (_dirtyFlags != 0) {
            // Mask 0x3: either a new array (bit 1) or a full invalidate (bit 2) forwards the ids.
            if ((_dirtyFlags & 0x3) != 0x0) {
                {
                    this.tabMenu.setTabIds(y);
                }
            }
            // Only bit 2 pushes the count. With flags 0x2 both calls run; with flags 0x1 only
            // setTabIds runs, so later setVariable calls leave the count alone.
            if ((_dirtyFlags & 0x2) != 0x0) {
                {
                    this.tabMenu.setVisibleTabCount(5.5f);
                }
            }
        }
        // Runs after the setters, so the tab bar rebuilds in this same pass.
        executeBindingsOn(this.tabMenu);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (tabMenu.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces a pending bit 1, but its work is still done because 0x2 also passes the 0x3
            // mask.
            this.dirtyFlags = 0x2L;
        }
        tabMenu.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Only id 3 is accepted. The value must be an int array or null; any other type throws
        // ClassCastException.
        if (3 == variableId) {
            this.boundData = (int[]) variable;
            synchronized (this) {
                // OR keeps a pending bit 2, so a full invalidate is not lost.
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(3);
            requestRebind();
            return true;
        }
        // Any other id is refused and nothing is stored.
        return false;
    }

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(4);
        INCLUDES.setIncludes(
                1
                , new String[]{"menu_scroll_tab_bar"}
                , new int[]{2}
                , new int[]{R.layout.menu_scroll_tab_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.pkg_list_view, 3);
    }
}
