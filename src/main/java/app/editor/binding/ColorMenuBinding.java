/*
 * Binds the color menu layout by mapping its views into a ten-slot array, keeping the top box, the
 * frame and the included tab bar, and passing the color_panel view to the superclass. The
 * constructor ends with invalidateAll, which sets bit 0x1, invalidates the tab bar and requests a
 * rebind. On the next executeBindings, that bit loads the sticker_edit_menu_tabs array and hands
 * it to the tab bar, and then the tab bar's own bindings run. Reads and writes of the flags happen
 * under the instance lock.
 */
package app.editor.binding;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class ColorMenuBinding extends SingleViewBinding  {

    /**
     * Slot 0 of the layout includes menu_tab_bar, whose binding lands in slot 3 of the mapped
     * array. The ten passed here is the total number of slots.
     */
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    static {
        includedLayouts =
                new ViewDataBinding.IncludedLayouts(10);
        includedLayouts.setIncludes(0, new String[] {"menu_tab_bar"},
                new int[] {3}, new int[] {R.layout.menu_tab_bar});
    }

    /**
     * Maps view ids to slots 2 and 4 to 9 of the bindings array. Slots 0, 1 and 3 are not listed,
     * because they hold the top box, the frame and the included tab bar.
     */
    public static final SparseIntArray viewIdToIndex;
    static {
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.color_panel, 2);
        viewIdToIndex.put(R.id.shadow_panel, 4);
        viewIdToIndex.put(R.id.shadow_label, 5);
        viewIdToIndex.put(R.id.shadow_seek_bar, 6);
        viewIdToIndex.put(R.id.alpha_panel, 7);
        viewIdToIndex.put(R.id.alpha_label, 8);
        viewIdToIndex.put(R.id.alpha_seek_bar, 9);
    }
    
    /**
     * Only bit 0x1 is read. It means the tab array still has to be pushed to the tab bar.
     */
    public long dirtyFlags = -1L;
    public final TabArrayBaseBinding tabBar;
    public final FrameLayout frame;
    
    public ColorMenuBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewIdToIndex));
    }
    private ColorMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,(View) bindings[2]);
        TextView alphaLabel = (TextView) bindings[8];
        RelativeLayout alphaPanel = (RelativeLayout) bindings[7];
        SeekBar alphaSeekBar = (SeekBar) bindings[9];
        TextView shadowLabel = (TextView) bindings[5];
        RelativeLayout shadowPanel = (RelativeLayout) bindings[4];
        SeekBar shadowSeekBar = (SeekBar) bindings[6];
        
        // Slot 0 is the layout root and slot 1 the frame. The constructor clears the tag of each
        // of these views once it has mapped them.
        LinearLayout topBox = (LinearLayout) bindings[0];
        topBox.setTag(null);
        tabBar = (TabArrayBaseBinding) bindings[3];
        if (tabBar != null) {
            setContainedBinding(tabBar);
        }
        frame = (FrameLayout) bindings[1];
        frame.setTag(null);

        setRootTag(root);
        // Runs last, because it dereferences tabBar, which must already be assigned.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The resource array is fetched only while bit 0x1 is pending, which means after an
        // invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            Resources res = getRoot().getResources();
            TypedArray tabs = res.obtainTypedArray(R.array.sticker_edit_menu_tabs);
            tabBar.setTypedArray(tabs);
        }
        // Runs the tab bar's pending work even when this binding's own flags were zero, since the
        // tab bar can be dirtied directly.
        executeBindingsOn(tabBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the contained tab bar counts as pending for this menu too.
        return tabBar.hasPendingBindings();
    }
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        tabBar.invalidateAll();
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
