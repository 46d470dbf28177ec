/*
 * Binds the retouch menu, which has a label box, two labels and two seek bars under an included
 * title bar. invalidateAll sets bit 0x1, invalidates the title bar and requests a rebind.
 * executeBindings then sets the edit_toolbar_retouch string as the title and runs the title bar's
 * own bindings.
 */
package app.editor.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class RetouchMenuBinding extends ComponentBinding {

    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    /**
     * Seven slots: 0 is the top box, 1 the included menu_title_bar, and 2 to 6 the views listed by
     * id.
     */
    public static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(7);
        includedLayouts.setIncludes(0, new String[] { "menu_title_bar" }, new int[] { 1 }, new int[] { R.layout.menu_title_bar });

        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.label_box, 2);
        viewIdToIndex.put(R.id.retouch_label, 3);
        viewIdToIndex.put(R.id.retouch_light, 4);
        viewIdToIndex.put(R.id.retouch_seekbar, 5);
        viewIdToIndex.put(R.id.light_seekbar, 6);
    }

    /**
     * Only bit 0x1 is read, and the constructor's invalidateAll replaces the initial -1 with it.
     */
    public long dirtyFlags = -1L;
    public final TitleBarBinding titleBar;

    public RetouchMenuBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdToIndex));
    }

    private RetouchMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);

        RelativeLayout labelBox = (RelativeLayout) bindings[2];
        SeekBar lightSeekbar = (SeekBar) bindings[6];
        TextView retouchLabel = (TextView) bindings[3];
        TextView retouchLight = (TextView) bindings[4];
        SeekBar retouchSeekbar = (SeekBar) bindings[5];
        LinearLayout topBox = (LinearLayout) bindings[0];
        // The seek bars and labels are read into locals only. Just the top box has its tag
        // cleared.
        topBox.setTag(null);
        titleBar = (TitleBarBinding) bindings[1];
        if (titleBar != null) {
            setContainedBinding(titleBar);
        }

        // Marks the root as owned by this binding before the first rebind is requested.
        setRootTag(root);
        // Must come after titleBar is assigned, because invalidateAll calls into it.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The title string is looked up only when bit 0x1 was pending.
        if ((dirtyFlags & 0x1L) != 0) {
            Resources res = getRoot().getResources();
            String title = res.getString(R.string.edit_toolbar_retouch);
            titleBar.setTitle(title);
        }
        // Runs the title bar's pending work, including the title just set, in the same pass.
        executeBindingsOn(titleBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The result is true if either this binding or its title bar has work pending.
        return titleBar.hasPendingBindings();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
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
