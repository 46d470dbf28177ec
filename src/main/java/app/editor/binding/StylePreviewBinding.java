/*
 * Binds a style preview list layout: mapBindings fills three slots, with slot 1 holding the
 * included title bar binding and slot 2 a RecyclerView. Bit 0 of mDirtyFlags, set by
 * invalidateAll, makes executeBindings write the style title into the title bar before the title
 * bar runs its own bindings.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;


public final class StylePreviewBinding extends ComponentBinding {

    /**
     * Three slots for indexes 0 to 2; the menu_title_bar include sits in the root at slot 0, and
     * its binding fills slot 1.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(3);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sIncludes.setIncludes(0, new String[]{"menu_title_bar"},
                new int[]{1}, new int[]{R.layout.menu_title_bar});
        sViewsWithIds.put(R.id.preview_list_view, 2);
    }
    public final TitleBarBinding titleBar;
    /**
     * All bits start set; the constructor's final invalidateAll() leaves just 0x1.
     */
    public long mDirtyFlags = -1L;

    public StylePreviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        RecyclerView previewListView = (RecyclerView) bindings[2];
        this.titleBar = (TitleBarBinding) bindings[1];
        if (this.titleBar != null) {
            setContainedBinding(this.titleBar);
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
        // Pending work in the included title bar also makes this binding report pending.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Only bit 0 exists, so every invalidateAll() makes the next executeBindings() set the title again.
            mDirtyFlags = 0x1L;
        }
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for any id without storing the value or touching the flags.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            this.titleBar.setTitle(getRoot().getResources().getString(R.string.edit_toolbar_style));
        }
        executeBindingsOn(titleBar);
    }
}
