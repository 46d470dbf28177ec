/*
 * Base for bindings built around one frame panel that also carry a TypedArray, which each subclass
 * sets through setTypedArray.
 */
package app.editor.binding;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TabArrayBinding extends ViewDataBinding {
    public final FrameLayout framePanel;

    public TabArrayBinding(DataBindingComponent _bindingComponent, View _root,
                         FrameLayout framePanel) {
        super(_bindingComponent, _root, 0);
        this.framePanel = framePanel;
    }

    // Variable Setters
    public abstract void setTypedArray(TypedArray typedArray);
    /**
     * Assigned by the subclass's setTypedArray; it stays null until a value is stored.
     */
    public TypedArray typedArray;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
