/*
 * Binds the crop screen's layout. mapBindings resolves eighteen view slots once; the views at
 * slots 1 and 0 go to OverlayBinding as contentView and boundData, and slot 2 holds the included
 * title bar binding. The only bound value is the title text, tracked by bit 0 of mDirtyFlags.
 * invalidateAll raises that bit and asks for a rebind. executeBindings then takes and clears the
 * flags under the object's lock, sets the title from a string resource when the bit was set, and
 * runs the title bar's own bindings.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.style.daguerre.crop.CropFrameLayout;
import com.calvotor.style.daguerre.crop.CropMaskView;
import com.calvotor.daguerre.R;


public final class CropBinding extends OverlayBinding {

    /**
     * Eighteen slots cover indexes 0 to 17, matching the count passed to mapBindings.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(18);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 1 is the view that hosts the menu_title_bar include, and that include's binding is
        // stored at slot 2 of the mapped array.
        sIncludes.setIncludes(1, new String[]{"menu_title_bar"},
                new int[]{2}, new int[]{R.layout.menu_title_bar});
        sViewsWithIds.put(R.id.crop_container, 3);
        sViewsWithIds.put(R.id.crop_image_view, 4);
        sViewsWithIds.put(R.id.crop_mask_view, 5);
        sViewsWithIds.put(R.id.ratio_scroll_view, 6);
        sViewsWithIds.put(R.id.ratio_list_view, 7);
        sViewsWithIds.put(R.id.ratio_free, 8);
        sViewsWithIds.put(R.id.ratio_1_1, 9);
        sViewsWithIds.put(R.id.ratio_4_5, 10);
        sViewsWithIds.put(R.id.ratio_9_16, 11);
        sViewsWithIds.put(R.id.ratio_16_9, 12);
        sViewsWithIds.put(R.id.ratio_2_3, 13);
        sViewsWithIds.put(R.id.ratio_3_2, 14);
        sViewsWithIds.put(R.id.ratio_3_4, 15);
        sViewsWithIds.put(R.id.ratio_4_3, 16);
        sViewsWithIds.put(R.id.ratio_2_1, 17);
    }
    public final TitleBarBinding titleBar;
    /**
     * Starts with every bit set; the invalidateAll() at the end of the constructor replaces it
     * with 0x1.
     */
    public long mDirtyFlags = -1L;

    public CropBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    // Views are mapped from the layout once, then handed to the base class
    private CropBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing two views selects the four-argument OverlayBinding constructor, so boundData is
        // set and can be cast back to RelativeLayout just below; the three-argument form would
        // leave it null.
        super(bindingComponent, root, (LinearLayout) bindings[1],
            (RelativeLayout) bindings[0]);
        CropFrameLayout cropContainer = (CropFrameLayout) bindings[3];
        ImageView cropImageView = (ImageView) bindings[4];
        CropMaskView cropMaskView = (CropMaskView) bindings[5];
        HorizontalScrollView ratioScrollView = (HorizontalScrollView) bindings[6];
        LinearLayout ratioListView = (LinearLayout) bindings[7];
        TextView ratio_1_1 = (TextView) bindings[9];
        TextView ratio_16_9 = (TextView) bindings[12];
        TextView ratio_2_1 = (TextView) bindings[17];
        TextView ratio_2_3 = (TextView) bindings[13];
        TextView ratio_3_2 = (TextView) bindings[14];
        TextView ratio_3_4 = (TextView) bindings[15];
        TextView ratio_4_3 = (TextView) bindings[16];
        TextView ratio_4_5 = (TextView) bindings[10];
        TextView ratio_9_16 = (TextView) bindings[11];
        TextView ratio_free = (TextView) bindings[8];
        LinearLayout cropOverlay = (LinearLayout) this.contentView;
        // Only the views at slots 1 and 0 have their tags cleared here; the other mapped views
        // keep theirs.
        cropOverlay.setTag(null);
        RelativeLayout cropRoot = (RelativeLayout) this.boundData;
        cropRoot.setTag(null);
        this.titleBar = (TitleBarBinding) bindings[2];
        if (this.titleBar != null) {
            setContainedBinding(this.titleBar);
        }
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
        // Pending work in the title bar counts as pending for the whole crop layout, even when
        // this binding's own flags are clear.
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
        // Reports any variable id as handled, but stores nothing and raises no flag.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: right after construction the snapshot is 0x1, so the first pass sets the title;
        // a later pass with no invalidateAll() in between reads 0 and skips it.
        if ((dirtyFlags & 0x1L) != 0) {
            this.titleBar.setTitle(getRoot().getResources().getString(R.string.edit_toolbar_crop));
        }
        // The title bar's own bindings run after its title has been set, so the new text is
        // applied in this same pass.
        executeBindingsOn(titleBar);
    }
}
