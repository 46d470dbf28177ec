/*
 * Binds the effect editor layout. mapBindings fills twenty slots, seven of which become
 * EditorLayoutBinding's panel fields, and slot 2 holds the included title bar binding. Bit 0 of
 * mDirtyFlags stands for the title: invalidateAll sets it, and executeBindings clears the flags
 * under the lock, writes the effect title string when the bit was set, and then flushes the title
 * bar. setVariable changes no flags, so within this class only invalidateAll raises the bit.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.calvotor.style.daguerre.widget.RatioImageView;
import com.calvotor.daguerre.R;


public final class EffectBinding extends EditorLayoutBinding {

    /**
     * Twenty slots cover indexes 0 to 19. The highest id slot below is 19, and mapBindings is called
     * with the same count.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(20);
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 1, which the base class exposes as tabBar, hosts the menu_title_bar include, and
        // that include's binding lands in slot 2.
        sIncludes.setIncludes(1, new String[]{"menu_title_bar"},
                new int[]{2}, new int[]{R.layout.menu_title_bar});
        sViewsWithIds.put(R.id.ad_container, 3);
        sViewsWithIds.put(R.id.ad_view, 4);
        sViewsWithIds.put(R.id.effect_preview_container, 5);
        sViewsWithIds.put(R.id.effect_preview, 6);
        sViewsWithIds.put(R.id.effect_pan_thumb, 7);
        sViewsWithIds.put(R.id.effect_range_view, 8);
        sViewsWithIds.put(R.id.range_tip_view, 9);
        sViewsWithIds.put(R.id.effect_upper_thumb, 10);
        sViewsWithIds.put(R.id.effect_lower_thumb, 11);
        sViewsWithIds.put(R.id.effect_adjust_view, 12);
        sViewsWithIds.put(R.id.effect_adjust_item1, 13);
        sViewsWithIds.put(R.id.adjust_name1, 14);
        sViewsWithIds.put(R.id.adjust_seek_bar1, 15);
        sViewsWithIds.put(R.id.effect_adjust_item2, 16);
        sViewsWithIds.put(R.id.adjust_name2, 17);
        sViewsWithIds.put(R.id.adjust_seek_bar2, 18);
        sViewsWithIds.put(R.id.effect_list_view, 19);
    }
    public final TitleBarBinding titleBar;
    /**
     * Starts with all bits set until the constructor's closing invalidateAll() narrows it to 0x1.
     */
    public long mDirtyFlags = -1L;

    public EffectBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    // Views are mapped from the layout once, then handed to the base class
    private EffectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Panel mapping by slot: leftPanel gets the ad container (3), rightPanel and centerPanel
        // the two adjust items (13 and 16), tabBar the title bar host (1), previewPanel the
        // preview container (5), rangePanel the range view (8) and rootLayout the root (0).
        super(bindingComponent, root, (FrameLayout) bindings[3],
            (FrameLayout) bindings[13],
            (FrameLayout) bindings[16],
            (LinearLayout) bindings[1],
            (FrameLayout) bindings[5],
            (FrameLayout) bindings[8],
            (RelativeLayout) bindings[0]);
        FrameLayout adContainer = (FrameLayout) bindings[3];
        AdView adView = (AdView) bindings[4];
        TextView adjustName1 = (TextView) bindings[14];
        TextView adjustName2 = (TextView) bindings[17];
        SeekBar adjustSeekBar1 = (SeekBar) bindings[15];
        SeekBar adjustSeekBar2 = (SeekBar) bindings[18];
        FrameLayout effectAdjustItem1 = (FrameLayout) bindings[13];
        FrameLayout effectAdjustItem2 = (FrameLayout) bindings[16];
        LinearLayout effectAdjustView = (LinearLayout) bindings[12];
        RecyclerView effectListView = (RecyclerView) bindings[19];
        AppCompatImageView effectLowerThumb = (AppCompatImageView) bindings[11];
        LinearLayout effectPanSwitcher = (LinearLayout) bindings[1];
        AppCompatImageView effectPanThumb = (AppCompatImageView) bindings[7];
        RatioImageView effectPreview = (RatioImageView) bindings[6];
        FrameLayout effectPreviewContainer = (FrameLayout) bindings[5];
        FrameLayout effectRangeView = (FrameLayout) bindings[8];
        RelativeLayout effectRoot = (RelativeLayout) bindings[0];
        AppCompatImageView effectUpperThumb = (AppCompatImageView) bindings[10];
        TextView rangeTipView = (TextView) bindings[9];
        // Only the views at slots 1 and 0 have their tags cleared; the other mapped views keep
        // theirs.
        this.tabBar.setTag(null);
        this.rootLayout.setTag(null);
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
        // A pending change in the included title bar also counts as pending here.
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
        // Every variable id is reported as handled, yet nothing is stored and no flag changes.
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll() the snapshot is 0x1 and the title is rewritten; a second
        // executeBindings() with no new invalidation reads 0 and leaves the title alone.
        if ((dirtyFlags & 0x1L) != 0) {
            this.titleBar.setTitle(getRoot().getResources().getString(R.string.edit_toolbar_effect));
        }
        // The title bar runs its own bindings last, after any new title has been set.
        executeBindingsOn(titleBar);
    }
}
