/*
 * Base for overlay-style bindings that keeps a content view and, when the four-argument
 * constructor is used, a second view in boundData.
 */
package app.editor.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class OverlayBinding extends ViewDataBinding {
    public final View contentView;

    public OverlayBinding(DataBindingComponent _bindingComponent, View _root,
                          View contentView,
                          View boundData) {
        super(_bindingComponent, _root, 0);
        this.contentView = contentView;
        this.boundData = boundData;
    }

    /**
     * This form leaves boundData null, so subclasses that cast boundData must use the
     * four-argument constructor.
     */
    public OverlayBinding(DataBindingComponent _bindingComponent, View _root,
                          FrameLayout contentView) {
        super(_bindingComponent, _root, 0);
        this.contentView = contentView;
    }

    // Second view of the layout; subclasses cast it to its concrete type
    public Object boundData;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
