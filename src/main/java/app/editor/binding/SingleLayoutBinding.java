/*
 * Abstract base that keeps one LinearLayout, chosen by the subclass from its bindings array, as
 * contentLayout. It registers no observable fields, so onFieldChange always returns false.
 */
package app.editor.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SingleLayoutBinding extends ViewDataBinding {

    public final android.widget.LinearLayout contentLayout;

    public SingleLayoutBinding(DataBindingComponent bindingComponent, View rootView, android.widget.LinearLayout contentLayout) {
        super(bindingComponent, rootView, 0);
        this.contentLayout = contentLayout;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
