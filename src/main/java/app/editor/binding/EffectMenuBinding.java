/*
 * Binds the effect menu, which holds two included title bars, one above the effect preview list
 * and one above the strength seek bar. The constructor maps nine slots, gives the preview layout
 * at slot 2 to the superclass as contentLayout and registers both title bars as children.
 * invalidateAll() sets bit 1 and invalidates both children. executeBindings() then sets the first
 * bar to the edit_toolbar_effect string and the second to edit_sub_toolbar_strength. It always
 * runs both children's pending bindings, the effect bar first.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class EffectMenuBinding extends SingleLayoutBinding {

    /**
     * Two includes of the same menu_title_bar layout: one inside view 1 fills slot 3, and one
     * inside view 2 fills slot 4.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Only the scroll view, preview list, strength label and seek bar are placed by id, at slots 5
     * to 8.
     */
    public static final SparseIntArray VIEW_ID_MAP;
    /**
     * invalidateAll() in the constructor replaces this value with bit 1 alone.
     */
    public long dirtyFlags = -1L;
    public final FrameLayout containerLayout;
    public final TitleBarBinding effectTitleBar;
    public final TitleBarBinding strengthTitleBar;

    public EffectMenuBinding(DataBindingComponent bindingComponent, View rootView) {
        // Slots: 0 the outer FrameLayout, 1 and 2 LinearLayouts, 3 and 4 the title bar bindings,
        // and 5 to 8 the views in VIEW_ID_MAP.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 9, INCLUDES, VIEW_ID_MAP));
    }

    private EffectMenuBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        // Slot 2 becomes contentLayout in the superclass, which must be assigned before its tag is
        // cleared below.
        super(bindingComponent, rootView, (android.widget.LinearLayout) bindings[2]);
        final android.widget.LinearLayout filterScrollView;
        final android.widget.TextView filterStrengthLabel;
        final android.widget.SeekBar filterStrengthSeekBar;
        final android.widget.LinearLayout previewLayout;
        final androidx.recyclerview.widget.RecyclerView previewListView;
        filterScrollView = (android.widget.LinearLayout) bindings[5];
        filterStrengthLabel = (android.widget.TextView) bindings[7];
        filterStrengthSeekBar = (android.widget.SeekBar) bindings[8];
        previewLayout = (android.widget.LinearLayout) bindings[2];
        previewListView = (androidx.recyclerview.widget.RecyclerView) bindings[6];

        // contentLayout and the local previewLayout are the same view, slot 2.
        this.contentLayout.setTag(null);
        this.containerLayout = (android.widget.FrameLayout) bindings[0];
        this.containerLayout.setTag(null);
        ((android.widget.LinearLayout) bindings[1]).setTag(null);
        // Slot 3 is the effect title bar, the include inside view 1.
        this.effectTitleBar = (TitleBarBinding) bindings[3];
        if (this.effectTitleBar != null) {
            setContainedBinding(this.effectTitleBar);
        }
        // Slot 4 is the strength title bar, the include inside view 2.
        this.strengthTitleBar = (TitleBarBinding) bindings[4];
        if (this.strengthTitleBar != null) {
            setContainedBinding(this.strengthTitleBar);
        }
        setRootTag(rootView);
        // Sets bit 1 and invalidates both title bars, so the first pass writes both titles.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        synchronized (this) {
            // Reading and clearing the flags under one lock keeps a bit set during this pass for
            // the next one.
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if (_dirtyFlags != 0) {
            if ((_dirtyFlags & 1) != 0x0) {
                {
                    // Both titles are set in the same bit-1 branch, so one invalidateAll()
                    // refreshes both.
                    java.lang.String effectTitleBarTitleAndroidStringEditToolbarEffectEffectTitleBarJavaLangStringGetResourcesGetString =
                            getRoot().getResources().getString(R.string.edit_toolbar_effect);
                    this.effectTitleBar.setTitle(effectTitleBarTitleAndroidStringEditToolbarEffectEffectTitleBarJavaLangStringGetResourcesGetString);
                }
                {
                    java.lang.String strengthTitleBarTitleAndroidStringEditSubToolbarStrengthStrengthTitleBarJavaLangStringGetResourcesGetString =
                            getRoot().getResources().getString(R.string.edit_sub_toolbar_strength);
                    this.strengthTitleBar.setTitle(strengthTitleBarTitleAndroidStringEditSubToolbarStrengthStrengthTitleBarJavaLangStringGetResourcesGetString);
                }
            }
        }
        // Each child runs after its setTitle call, so the new text is applied in this pass. Both
        // run even when this binding was clean.
        executeBindingsOn(this.effectTitleBar);
        executeBindingsOn(this.strengthTitleBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // This binding reports pending if either title bar still has work.
        if (effectTitleBar.hasPendingBindings()) {
            return true;
        }
        if (strengthTitleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits with bit 1.
            this.dirtyFlags = 0x1L;
        }
        // Both children are invalidated, so the whole tree redraws on the next pass.
        effectTitleBar.invalidateAll();
        strengthTitleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // There are no variables. Every id is accepted and the value is ignored.
        return true;
    }

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(9);
        INCLUDES.setIncludes(
                1
                , new String[]{"menu_title_bar"}
                , new int[]{3}
                , new int[]{R.layout.menu_title_bar});
        INCLUDES.setIncludes(
                2
                , new String[]{"menu_title_bar"}
                , new int[]{4}
                , new int[]{R.layout.menu_title_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.filter_scrollview, 5);
        VIEW_ID_MAP.put(R.id.preview_list_view, 6);
        VIEW_ID_MAP.put(R.id.filter_strength_label, 7);
        VIEW_ID_MAP.put(R.id.filter_strength_seek_bar, 8);
    }
}
