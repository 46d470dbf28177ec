/*
 * Builds a row of tabs from drawable resource ids. Each id becomes one inflated menu_tab_item, and
 * its width is stretched so that about visibleTabCount tabs fill the screen width beside the
 * confirm button. setTabIds and setVisibleTabCount each store their value, set a dirty bit and
 * request a rebind, and invalidateAll() sets a third bit. executeBindings() rebuilds the whole
 * container from scratch whenever any bit is set, so tabs are never updated in place.
 */
package app.editor.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.display.AppUtils;

import com.calvotor.daguerre.R;

public final class TabItemListBinding extends IntArrayTabBinding {

    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = 0;

    public TabItemListBinding(DataBindingComponent bindingComponent, View rootView, android.widget.RelativeLayout rootLayout, android.widget.LinearLayout tabContainer) {
        super(bindingComponent, rootView, rootLayout, tabContainer);
    }

    public TabItemListBinding(DataBindingComponent bindingComponent, View rootView) {
        // Four slots: 0 the root, 1 the tab container, then the confirm view and scroll bar by id.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 4, null, VIEW_ID_MAP));
    }

    private TabItemListBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        this(bindingComponent, rootView, (android.widget.RelativeLayout) bindings[0], (LinearLayout) bindings[1]);
        rootLayout.setTag(null);
        tabContainer.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public final void setTabIds(int[] tabIds) {
        this.tabIds = tabIds;
        synchronized (this) {
            // Bit 2 marks new ids, bit 1 a new count and bit 4 comes from invalidateAll(). Any one of them
            // (mask 0x7) triggers a full rebuild.
            dirtyFlags |= 0x2L;
        }
        // Property id 3 matches the id setVariable maps to setTabIds.
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final void setVisibleTabCount(float visibleTabCount) {
        this.visibleTabCount = visibleTabCount;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Property id 6 matches the id setVariable maps to this setter.
        notifyPropertyChanged(6);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        float visibleTabCount;
        synchronized (this) {
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        visibleTabCount = this.visibleTabCount;
        int[] tabIds = this.tabIds;
        // With no bit set nothing is touched, so the previous tabs stay.
        if ((_dirtyFlags & 0x7) != 0x0) {
            LinearLayout container = tabContainer;
            int itemLayoutId = R.layout.menu_tab_item;
            // All old tabs are removed first. With null ids the container is left empty, and an
            // empty array adds nothing.
            container.removeAllViews();
            if (tabIds != null) {
                Context context = container.getContext();
                // Width left for the tabs beside the confirm button
                float availableWidth = AppUtils.getScreenSize(context).width
                        - context.getResources().getDimensionPixelSize(R.dimen.tab_menu_confirm_width);
                // Capped by the tab count. With 3 ids and a count of 5.5 the width is split three
                // ways, so a few tabs still span the row.
                float visibleCount = Math.min(tabIds.length, visibleTabCount);
                // With 1000 px available and a count of 5.5, itemWidth = round(1000 / 5.5) = 182
                // and altItemWidth = round(1000 / 4.5) = 222.
                int itemWidth = Math.round(availableWidth / visibleCount);
                int altItemWidth = Math.round(availableWidth / (visibleCount - 1.0F));
                // The literal is the value of Context.LAYOUT_INFLATER_SERVICE.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
                for (int i = 0; i < tabIds.length; i++) {
                    Drawable drawable = ContextCompat.getDrawable(context, tabIds[i]);
                    // attachToParent is true, so after removeAllViews tab i becomes child i of the
                    // container.
                    ViewDataBinding itemBinding = DataBindingUtil.inflate(inflater, itemLayoutId, container,
                            true);
                    // Variable 1 gets the drawable and variable 2 the index.
                    // executePendingBindings applies them now, before the layout params are read.
                    itemBinding.setVariable(1, drawable);
                    itemBinding.setVariable(2, i);
                    itemBinding.executePendingBindings();
                    ViewGroup itemRoot = (ViewGroup) itemBinding.getRoot();
                    // The tab's first child must use MarginLayoutParams, or this cast throws.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemRoot.getChildAt(0)
                            .getLayoutParams();
                    int currentWidth = layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin;
                    // Center the item within its slot when the slot width differs
                    int slotWidth = currentWidth < itemWidth ? itemWidth : Math.max(currentWidth, altItemWidth);
                    if (slotWidth != currentWidth) {
                        // The margin is computed from the child width alone and replaces any
                        // margins it had: (182 - 100) / 2 = 41 on each side.
                        int margin = (slotWidth - layoutParams.width) / 2;
                        layoutParams.setMargins(margin, 0, margin, 0);
                    }
                    // The tab root is sized to child width plus margins, 100 + 41 + 41 = 182.
                    // Integer halving can leave it 1 px short of an odd slot.
                    itemRoot.getLayoutParams().width = layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin;
                }
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits. Bit 4 alone still passes the 0x7 mask.
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (6 == variableId) {
            // The value is unboxed from Float, so null throws NullPointerException.
            setVisibleTabCount((Float) variable);
        } else if (3 == variableId) {
            // Any value that is not an int array or null throws ClassCastException.
            setTabIds((int[]) variable);
        } else {
            return false;
        }
        return true;
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.menu_confirm, 2);
        VIEW_ID_MAP.put(R.id.menu_scroll_bar, 3);
    }
}
