package app.editor.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Thin base that only forwards the binding component, root view and local field count to ViewDataBinding.
 */
public abstract class ComponentBinding extends ViewDataBinding  {

    public ComponentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
