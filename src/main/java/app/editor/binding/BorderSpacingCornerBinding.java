/*
 * Binds the border, spacing and corner-radius menu. Each of its three rows has an icon, a label
 * and a seek bar; these are looked up by id but kept only as constructor locals. Its one live
 * binding sets the included title bar's text to the edit_toolbar_border string. The constructor
 * calls invalidateAll(), which sets bit 1 here and invalidates the title bar. The next
 * executeBindings() then sees that bit, sets the title and runs the title bar's own pending
 * bindings. Nothing else sets the bit, so the title is rewritten only after another
 * invalidateAll().
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.R;

public final class BorderSpacingCornerBinding extends ComponentBinding {

    /**
     * The menu_title_bar layout is included inside view 0, and its binding fills slot 1.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Slots 2 to 10 run in border, spacing, corner-radius order, each row as icon, text, seek bar.
     */
    public static final SparseIntArray VIEW_ID_MAP;
    /**
     * invalidateAll() in the constructor overwrites this start value, so a new binding holds only bit 1.
     */
    public long dirtyFlags = -1L;
    public final TitleBarBinding menuTitleBar;

    public BorderSpacingCornerBinding(DataBindingComponent bindingComponent, View rootView) {
        // Eleven slots: 0 is the root LinearLayout, 1 the title bar binding, and 2 to 10 the views
        // in VIEW_ID_MAP.
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 11, INCLUDES, VIEW_ID_MAP));
    }

    private BorderSpacingCornerBinding(DataBindingComponent bindingComponent, View rootView, Object[] bindings) {
        super(bindingComponent, rootView, 0);
        final android.widget.ImageView borderIcon;
        final android.widget.SeekBar borderSeekBar;
        final android.widget.TextView borderText;
        final android.widget.ImageView cornerRadiusIcon;
        final android.widget.SeekBar cornerRadiusSeekBar;
        final android.widget.TextView cornerRadiusText;
        final android.widget.ImageView spacingIcon;
        final android.widget.SeekBar spacingSeekBar;
        final android.widget.TextView spacingText;
        borderIcon = (android.widget.ImageView) bindings[2];
        borderSeekBar = (android.widget.SeekBar) bindings[4];
        borderText = (android.widget.TextView) bindings[3];
        cornerRadiusIcon = (android.widget.ImageView) bindings[8];
        cornerRadiusSeekBar = (android.widget.SeekBar) bindings[10];
        cornerRadiusText = (android.widget.TextView) bindings[9];
        spacingIcon = (android.widget.ImageView) bindings[5];
        spacingSeekBar = (android.widget.SeekBar) bindings[7];
        spacingText = (android.widget.TextView) bindings[6];

        // Slot 1 is the included title bar. Registering it makes this binding drive its rebinds.
        this.menuTitleBar = (TitleBarBinding) bindings[1];
        if (this.menuTitleBar != null) {
            setContainedBinding(this.menuTitleBar);
        }
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        setRootTag(rootView);
        // Sets bit 1 and invalidates the title bar, so the first pass writes the title.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long _dirtyFlags;
        synchronized (this) {
            // Reading and clearing under one lock keeps any bit set during the pass for the next
            // one.
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if (_dirtyFlags != 0) {
            if ((_dirtyFlags & 1) != 0x0) {
                {
                    java.lang.String menuTitleBarTitleAndroidStringEditToolbarBorderMenuTitleBarJavaLangStringGetResourcesGetString =
                            getRoot().getResources().getString(R.string.edit_toolbar_border);
                    this.menuTitleBar.setTitle(menuTitleBarTitleAndroidStringEditToolbarBorderMenuTitleBarJavaLangStringGetResourcesGetString);
                }
            }
        }
        // Runs after setTitle, so the title bar applies the new text in this pass. It runs on
        // every pass, even when this binding was clean.
        executeBindingsOn(this.menuTitleBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work left in the title bar makes this binding report pending as well.
        if (menuTitleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits rather than adding to them.
            this.dirtyFlags = 0x1L;
        }
        // The child is invalidated too, so a full rebind also redraws the title bar.
        menuTitleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // No variables exist. Any id is accepted and its value ignored.
        return true;
    }

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(11);
        INCLUDES.setIncludes(
                0
                , new String[]{"menu_title_bar"}
                , new int[]{1}
                , new int[]{R.layout.menu_title_bar});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.border_icon, 2);
        VIEW_ID_MAP.put(R.id.border_text, 3);
        VIEW_ID_MAP.put(R.id.border_seek_bar, 4);
        VIEW_ID_MAP.put(R.id.spacing_icon, 5);
        VIEW_ID_MAP.put(R.id.spacing_text, 6);
        VIEW_ID_MAP.put(R.id.spacing_seek_bar, 7);
        VIEW_ID_MAP.put(R.id.corner_radius_icon, 8);
        VIEW_ID_MAP.put(R.id.corner_radius_text, 9);
        VIEW_ID_MAP.put(R.id.corner_radius_seek_bar, 10);
    }
}
