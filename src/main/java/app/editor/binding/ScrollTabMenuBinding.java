package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

/**
 * Binds one int[] variable, id 3, and forwards it to the included scrolling tab bar.
 */
public final class ScrollTabMenuBinding extends OverlayBinding {

    public static final layouts.FrameRenderer INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;
    public final IntArrayTabBinding tabMenu;

    public ScrollTabMenuBinding(View rootView) {
        this(rootView, ViewDataBinding.p(rootView, 4, INCLUDES, VIEW_ID_MAP));
    }

    private ScrollTabMenuBinding(View rootView, Object[] bindings) {
        // Slot 1 is the FrameLayout handed to the superclass as contentView. Slot 2 is the tab bar
        // binding and slot 3 is the list.
        super(null, rootView, (android.widget.FrameLayout) bindings[1]);
        final androidx.recyclerview.widget.RecyclerView pkgListView;
        pkgListView = (androidx.recyclerview.widget.RecyclerView) bindings[3];

        ((android.widget.RelativeLayout) bindings[0]).setTag(null);
        this.tabMenu = (IntArrayTabBinding) bindings[2];
        if (this.tabMenu != null) {
            this.tabMenu.p = this;
        }
        ((android.widget.FrameLayout) this.contentView).setTag(null);
        r(rootView);
        k();
    }

    @Override
    public final void a() {
        long _dirtyFlags;
        synchronized (this) {
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int[] y = (int[]) this.boundData;
        if (_dirtyFlags != 0) {
            if ((_dirtyFlags & 0x3) != 0x0) {
                {
                    this.tabMenu.setTabIds(y);
                }
            }
            if ((_dirtyFlags & 0x2) != 0x0) {
                {
                    this.tabMenu.setVisibleTabCount(5.5f);
                }
            }
        }
        this.tabMenu.e();
    }

    @Override
    public final boolean j() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (tabMenu.j()) {
            return true;
        }
        return false;
    }

    @Override
    public final void k() {
        synchronized (this) {
            // Bit 2 makes the next pass push both the ids and the visible count.
            this.dirtyFlags = 0x2L;
        }
        tabMenu.k();
        q();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            this.boundData = (int[]) variable;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(3);
            q();
            return true;
        }
        return false;
    }

    static {
        // menu_scroll_tab_bar is included into slot 1 and stored at 2.
        INCLUDES = new layouts.FrameRenderer(4);
        INCLUDES.setIncludes(
                1
                , new String[]{"menu_scroll_tab_bar"}
                , new int[]{2}
                , new int[]{R.layout.menu_scroll_tab_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.pkg_list_view, 3);
    }
}
