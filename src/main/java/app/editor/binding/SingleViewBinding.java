/*
 * Abstract base that keeps one view from the subclass's bindings array in an Object field and
 * watches no observable fields.
 */
package app.editor.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SingleViewBinding extends ViewDataBinding {

    public Object view;

    public SingleViewBinding(DataBindingComponent bindingComponent, View rootView, View view) {
        super(bindingComponent, rootView, 0);
        this.view = view;
    }

    /**
     * This constructor leaves view null and passes the field count straight to ViewDataBinding.
     */
    public SingleViewBinding(Object bindingComponent, View rootView, int localFieldCount) {
        super(bindingComponent, rootView, localFieldCount);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
