/*
 * Binds the aspect-ratio menu, which has nine ratio text views in a horizontal scroll list and an
 * included title bar. The constructor maps thirteen slots, keeps only the root and the title bar,
 * and calls invalidateAll. invalidateAll sets bit 0x1, invalidates the title bar and requests a
 * rebind. executeBindings then reads the edit_toolbar_ratio string, sets it as the title bar's
 * title, and runs the title bar's own bindings, so the title takes effect in the same pass.
 */
package app.editor.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class RatioMenuBinding extends ComponentBinding  {
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    /**
     * Ids of the scroll view, the list and the nine ratio views go to slots 2 to 12. Slot 0 is the
     * root and slot 1 the included menu_title_bar.
     */
    public static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(13);
        includedLayouts.setIncludes(0, new String[] { "menu_title_bar" }, new int[] { 1 }, new int[] { R.layout.menu_title_bar });

        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.ratio_scroll_view, 2);
        viewIdToIndex.put(R.id.ratio_list_view, 3);
        viewIdToIndex.put(R.id.ratio_1_1, 4);
        viewIdToIndex.put(R.id.ratio_4_5, 5);
        viewIdToIndex.put(R.id.ratio_9_16, 6);
        viewIdToIndex.put(R.id.ratio_16_9, 7);
        viewIdToIndex.put(R.id.ratio_2_3, 8);
        viewIdToIndex.put(R.id.ratio_3_2, 9);
        viewIdToIndex.put(R.id.ratio_3_4, 10);
        viewIdToIndex.put(R.id.ratio_4_3, 11);
        viewIdToIndex.put(R.id.ratio_2_1, 12);
    }

    /**
     * Only bit 0x1 is read, and the constructor's invalidateAll replaces the initial -1 with it.
     */
    public long dirtyFlags = -1L;
    public final TitleBarBinding titleBar;


    public RatioMenuBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includedLayouts, viewIdToIndex));
    }

    private RatioMenuBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);

        TextView ratio1x1 = (TextView) bindings[4];
        TextView ratio16x9 = (TextView) bindings[7];
        TextView ratio2x1 = (TextView) bindings[12];
        TextView ratio2x3 = (TextView) bindings[8];
        TextView ratio3x2 = (TextView) bindings[9];
        TextView ratio3x4 = (TextView) bindings[10];
        TextView ratio4x3 = (TextView) bindings[11];
        TextView ratio4x5 = (TextView) bindings[5];
        TextView ratio9x16 = (TextView) bindings[6];
        LinearLayout ratioListView = (LinearLayout) bindings[3];
        HorizontalScrollView ratioScrollView = (HorizontalScrollView) bindings[2];
        LinearLayout root = (LinearLayout) bindings[0];
        // Only the root's tag is cleared, because the ratio views are read into locals and not
        // kept.
        root.setTag(null);
        titleBar = (TitleBarBinding) bindings[1];
        if (titleBar != null) {
            setContainedBinding(titleBar);
        }

        setRootTag(view);
        // Called last because it dereferences titleBar, which must already be assigned.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The title is resolved from resources only when bit 0x1 is pending, which means after
        // invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            Resources res = getRoot().getResources();
            String title = res.getString(R.string.edit_toolbar_ratio);
            titleBar.setTitle(title);
        }
        // Runs after setTitle, so the title bar applies the title just set, not an earlier one.
        executeBindingsOn(titleBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A title bar with work still pending counts as pending work for this menu.
        if (titleBar.hasPendingBindings()) {
              return true;
          }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs the flag, because 0x1 is the only bit this binding uses.
            dirtyFlags = 0x1L;
        }
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            default :
                return true;
        }
    }
}
