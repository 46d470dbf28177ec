/*
 * Abstract base that holds three views of a panel layout: two panels and a frame. Both
 * constructors declare zero observable fields and differ only in parameter order, and in the
 * second form the last panel is typed as a FrameLayout. onFieldChange always reports no change.
 */
package app.editor.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PanelBinding extends ViewDataBinding {

    public final View firstPanel;
    public final FrameLayout frame;
    public final View secondPanel;

    public PanelBinding(DataBindingComponent bindingComponent, View root, View firstPanel, FrameLayout frame, View secondPanel) {
        super(bindingComponent, root, 0);
        this.firstPanel = firstPanel;
        this.frame = frame;
        this.secondPanel = secondPanel;
    }
    /**
     * Overloads the first constructor with a different argument type order. The argument casts at
     * each call site decide which constructor runs.
     */
    public PanelBinding(DataBindingComponent bindingComponent, View root, FrameLayout frame, View firstPanel, FrameLayout secondPanel) {
        super(bindingComponent, root, 0);
        this.frame = frame;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
