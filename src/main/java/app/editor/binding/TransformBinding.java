/*
 * Binds the transform screen's layout. mapBindings resolves twenty-nine slots; slot 2 becomes
 * TabArrayBinding's frame panel, and slot 1 holds the included confirm-only tab bar binding. The
 * only bound value is a TypedArray, which setTypedArray (or setVariable with id 4) stores and
 * marks with bit 0, while invalidateAll marks bit 1. executeBindings clears the flags under the
 * lock and, when either bit was set, hands the stored array to the tab bar. It then runs the tab
 * bar's own bindings.
 */
package app.editor.binding;

import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.style.daguerre.widget.DualWaySeekBar;
import com.calvotor.daguerre.R;


public final class TransformBinding extends TabArrayBinding {

    /**
     * Twenty-nine slots cover indexes 0 to 28, matching the count passed to mapBindings.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(29);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The tab bar include sits in the root at slot 0, and its binding fills slot 1.
        sIncludes.setIncludes(0, new String[]{"confirm_only_menu_tab_bar"},
                new int[]{1}, new int[]{R.layout.confirm_only_menu_tab_bar});
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.ratio_panel, 3);
        sViewsWithIds.put(R.id.ratio_list_view, 4);
        sViewsWithIds.put(R.id.ratio_1_1, 5);
        sViewsWithIds.put(R.id.ratio_4_5, 6);
        sViewsWithIds.put(R.id.ratio_9_16, 7);
        sViewsWithIds.put(R.id.ratio_16_9, 8);
        sViewsWithIds.put(R.id.ratio_2_3, 9);
        sViewsWithIds.put(R.id.ratio_3_2, 10);
        sViewsWithIds.put(R.id.ratio_3_4, 11);
        sViewsWithIds.put(R.id.ratio_4_3, 12);
        sViewsWithIds.put(R.id.ratio_2_1, 13);
        sViewsWithIds.put(R.id.flip_panel, 14);
        sViewsWithIds.put(R.id.flip_txt, 15);
        sViewsWithIds.put(R.id.flip_h, 16);
        sViewsWithIds.put(R.id.flip_v, 17);
        sViewsWithIds.put(R.id.rotate90_panel, 18);
        sViewsWithIds.put(R.id.rotate90_txt, 19);
        sViewsWithIds.put(R.id.rotate90_ccw, 20);
        sViewsWithIds.put(R.id.rotate90_cw, 21);
        sViewsWithIds.put(R.id.scale_panel, 22);
        sViewsWithIds.put(R.id.scale_txt, 23);
        sViewsWithIds.put(R.id.scale_seekbar, 24);
        sViewsWithIds.put(R.id.rotate_panel, 25);
        sViewsWithIds.put(R.id.rotate_txt, 26);
        sViewsWithIds.put(R.id.rotate_seekbar, 27);
        sViewsWithIds.put(R.id.seekbar_label, 28);
    }
    public final TabArrayBinding2 confirmToolbar;
    /**
     * All bits start set; the invalidateAll() at the end of the constructor replaces them with
     * 0x2.
     */
    public long mDirtyFlags = -1L;

    public TransformBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    // Views are mapped from the layout once, then handed to the base class
    private TransformBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the container at slot 2 reaches the base class, where it becomes framePanel.
        super(bindingComponent, root, (FrameLayout) bindings[2]);
        FrameLayout container = (FrameLayout) bindings[2];
        ImageView flipH = (ImageView) bindings[16];
        RelativeLayout flipPanel = (RelativeLayout) bindings[14];
        TextView flipTxt = (TextView) bindings[15];
        ImageView flipV = (ImageView) bindings[17];
        TextView ratio_1_1 = (TextView) bindings[5];
        TextView ratio_16_9 = (TextView) bindings[8];
        TextView ratio_2_1 = (TextView) bindings[13];
        TextView ratio_2_3 = (TextView) bindings[9];
        TextView ratio_3_2 = (TextView) bindings[10];
        TextView ratio_3_4 = (TextView) bindings[11];
        TextView ratio_4_3 = (TextView) bindings[12];
        TextView ratio_4_5 = (TextView) bindings[6];
        TextView ratio_9_16 = (TextView) bindings[7];
        LinearLayout ratioListView = (LinearLayout) bindings[4];
        HorizontalScrollView ratioPanel = (HorizontalScrollView) bindings[3];
        ImageView rotate90Ccw = (ImageView) bindings[20];
        ImageView rotate90Cw = (ImageView) bindings[21];
        RelativeLayout rotate90Panel = (RelativeLayout) bindings[18];
        TextView rotate90Txt = (TextView) bindings[19];
        RelativeLayout rotatePanel = (RelativeLayout) bindings[25];
        DualWaySeekBar rotateSeekbar = (DualWaySeekBar) bindings[27];
        TextView rotateTxt = (TextView) bindings[26];
        RelativeLayout scalePanel = (RelativeLayout) bindings[22];
        DualWaySeekBar scaleSeekbar = (DualWaySeekBar) bindings[24];
        TextView scaleTxt = (TextView) bindings[23];
        TextView seekbarLabel = (TextView) bindings[28];
        this.confirmToolbar = (TabArrayBinding2) bindings[1];
        if (this.confirmToolbar != null) {
            setContainedBinding(this.confirmToolbar);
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
        // Pending work in the confirm toolbar makes this binding report pending even when its own
        // flags are 0.
        if (confirmToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwriting drops a pending bit 0; this is harmless, because bit 1 triggers the same
            // hand-off in executeBindings.
            mDirtyFlags = 0x2L;
        }
        confirmToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Id 4 goes through setTypedArray, so the flag and the change notification are raised the
        // same way as for a direct call; any other id returns false.
        switch (variableId) {
        case 4 :
            {
                setTypedArray((TypedArray) variable);
                return true;
            }
        }
        return false;
    }

    // Variable Setters

    @Override
    public final void setTypedArray(TypedArray typedArray) {
        // The field is stored before the flag is raised, so once executeBindings() sees bit 0 the new array is
        // already in place.
        this.typedArray = typedArray;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers that property 4 changed, the same id that setVariable accepts.
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the flags were cleared; a setTypedArray() landing in between raises bit 0
        // again and gets another pass.
        TypedArray typedArray = this.typedArray;
        // bit 0: typed array changed, bit 1: full rebind
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: a fresh instance gives 0x2 and forwards whatever typedArray holds, null if
            // nothing has been stored; a later setTypedArray(a) gives 0x1 and forwards a. Both
            // cases take this branch, because the mask 0x3 covers both bits.
            this.confirmToolbar.setTypedArray(typedArray);
        }
        // Runs the toolbar's bindings after it has received the new array.
        executeBindingsOn(confirmToolbar);
    }
}
