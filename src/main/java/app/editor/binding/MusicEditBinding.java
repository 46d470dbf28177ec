/*
 * Binds the music editing panel by mapping the root into thirteen slots and passing cover_view,
 * dummy_panel and start_indicator to PanelBinding. The included confirm-only tab bar is kept as a
 * contained binding. invalidateAll sets bit 0x1, invalidates the tab bar and requests a rebind. On
 * the next executeBindings, that bit loads the music_menu_tabs array into the tab bar, and then
 * the tab bar's own bindings run. hasPendingBindings reports work pending in either binding.
 */
package app.editor.binding;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;

public final class MusicEditBinding extends PanelBinding {
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    /**
     * Slots 2 to 12 come from view ids. Slot 0 is the root LinearLayout and slot 1 the included
     * confirm_only_menu_tab_bar.
     */
    public static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(13);
        includedLayouts.setIncludes(0, new String[] { "confirm_only_menu_tab_bar" }, new int[] { 1 }, new int[] { R.layout.confirm_only_menu_tab_bar });

        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.dummy_panel, 2);
        viewIdToIndex.put(R.id.trim_panel, 3);
        viewIdToIndex.put(R.id.music_title, 4);
        viewIdToIndex.put(R.id.music_start_scroll, 5);
        viewIdToIndex.put(R.id.cover_view, 6);
        viewIdToIndex.put(R.id.start_time_label, 7);
        viewIdToIndex.put(R.id.start_indicator, 8);
        viewIdToIndex.put(R.id.wave_progress, 9);
        viewIdToIndex.put(R.id.volume_panel, 10);
        viewIdToIndex.put(R.id.video_volume, 11);
        viewIdToIndex.put(R.id.music_volume, 12);
    }

    /**
     * Starts with every bit set, and the constructor's invalidateAll narrows it to 0x1, the only
     * bit read.
     */
    public long dirtyFlags = -1L;
    public final TabArrayBinding2 tabBar;


    public MusicEditBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includedLayouts, viewIdToIndex));
    }

    private MusicEditBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The View, FrameLayout, View argument types select the first PanelBinding constructor. As
        // a result, cover_view becomes firstPanel, dummy_panel becomes frame and start_indicator
        // becomes secondPanel.
        super(bindingComponent, view, (View) bindings[6], (FrameLayout) bindings[2], (View) bindings[8]);

        LinearLayout root = (LinearLayout) bindings[0];
        RecyclerView musicStartScroll = (RecyclerView) bindings[5];
        TextView musicTitle = (TextView) bindings[4];
        SeekBar musicVolume = (SeekBar) bindings[12];
        TextView startTimeLabel = (TextView) bindings[7];
        LinearLayout trimPanel = (LinearLayout) bindings[3];
        SeekBar videoVolume = (SeekBar) bindings[11];
        LinearLayout volumePanel = (LinearLayout) bindings[10];
        ProgressBar waveProgress = (ProgressBar) bindings[9];
        root.setTag(null);
        tabBar = (TabArrayBinding2) bindings[1];
        // Registers the tab bar as a child before the constructor's invalidateAll, which also
        // dereferences tabBar.
        if (tabBar != null) {
            setContainedBinding(tabBar);
        }

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        TypedArray musicTabs;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The tab array is obtained only when bit 0x1 was pending. Otherwise the tab bar keeps
        // whatever array it was last given.
        if ((dirtyFlags & 0x1L) != 0) {
            Resources res = getRoot().getResources();
            musicTabs = res.obtainTypedArray(com.calvotor.daguerre.R.array.music_menu_tabs);
            tabBar.setTypedArray(musicTabs);
        }
        // Always executes the tab bar's pending work, even when this binding's own flags were
        // zero.
        executeBindingsOn(tabBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A dirty tab bar makes this panel report pending work as well.
        if (tabBar.hasPendingBindings()) {
              return true;
          }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Setting 0x1 is enough, since it is the only bit executeBindings tests.
            dirtyFlags = 0x1L;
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
