/*
 * Abstract base, with the same members as TabArrayBaseBinding, for a tab bar driven by a
 * TypedArray. TabArrayItemBinding implements it, and BlurMenuBinding holds its included tab bar
 * through this type.
 */
package app.editor.binding;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TabArrayBinding2 extends ViewDataBinding {

    /**
     * Stored by setTypedArray in subclasses and read when they bind.
     */
    public TypedArray typedArray;
    public final RelativeLayout rootLayout;
    public final LinearLayout tabContainer;

    public TabArrayBinding2(DataBindingComponent bindingComponent
            , View rootView
            , RelativeLayout rootLayout
            , LinearLayout tabContainer
    ) {
        super(bindingComponent, rootView, 0);
        this.rootLayout = rootLayout;
        this.tabContainer = tabContainer;
    }

    /**
     * Implementations store the array and mark it dirty for the next executeBindings().
     */
    public abstract void setTypedArray(TypedArray typedArray);

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the constructor registers no observable fields.
        return false;
    }
}
