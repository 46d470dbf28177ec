/*
 * Holds references to seven panel views of an editor layout, each supplied by a subclass
 * constructor from its mapped views, and registers zero local observable fields with
 * ViewDataBinding.
 */
package app.editor.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class EditorLayoutBinding extends ViewDataBinding {
    public final FrameLayout leftPanel;
    public final FrameLayout rightPanel;
    public final FrameLayout centerPanel;
    public final LinearLayout tabBar;
    public final FrameLayout previewPanel;
    public final FrameLayout rangePanel;
    public final RelativeLayout rootLayout;

    public EditorLayoutBinding(DataBindingComponent _bindingComponent, View _root,
                         FrameLayout leftPanel,
                         FrameLayout rightPanel,
                         FrameLayout centerPanel,
                         LinearLayout tabBar,
                         FrameLayout previewPanel,
                         FrameLayout rangePanel,
                         RelativeLayout root) {
        super(_bindingComponent, _root, 0);
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.centerPanel = centerPanel;
        this.tabBar = tabBar;
        this.previewPanel = previewPanel;
        this.rangePanel = rangePanel;
        // The root parameter is stored in rootLayout, separately from the _root view handed to
        // ViewDataBinding.
        this.rootLayout = root;
    }

    /**
     * With no observable fields registered, a field change never asks for a rebind, so this always
     * returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
