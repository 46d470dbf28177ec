package app.editor.binding;

import android.view.View;

import androidx.databinding.n_2;

/**
 * Thin base that only forwards the binding component, root view and local field count to n_2.
 */
public abstract class ComponentBinding extends n_2  {

    public ComponentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
