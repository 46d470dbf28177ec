/*
 * Abstract base for a tab bar driven by a TypedArray. It holds the array given to setTypedArray,
 * the root RelativeLayout and the LinearLayout that receives the tabs. It registers no observable
 * fields.
 */
package app.editor.binding;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TabArrayBaseBinding extends ViewDataBinding {

    /**
     * Written by setTypedArray implementations and read by them when binding.
     */
    public TypedArray typedArray;
    public final RelativeLayout rootLayout;
    public final LinearLayout tabContainer;

    public TabArrayBaseBinding(DataBindingComponent bindingComponent
            , View rootView
            , RelativeLayout rootLayout
            , LinearLayout tabContainer
    ) {
        super(bindingComponent, rootView, 0);
        this.rootLayout = rootLayout;
        this.tabContainer = tabContainer;
    }

    /**
     * Implementations store the array and mark it dirty so the next executeBindings() uses it.
     */
    public abstract void setTypedArray(TypedArray typedArray);

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to handle.
        return false;
    }
}
