package app.editor.binding;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.n_2;

/**
 * Base for screens whose toolbar is driven by a TypedArray. framePanel is fixed at construction.
 */
public abstract class TabArrayBinding extends n_2 {
    public final FrameLayout framePanel;

    public TabArrayBinding(androidx.databinding.e _bindingComponent, View _root,
                         FrameLayout framePanel) {
        super(_bindingComponent, _root, 0);
        this.framePanel = framePanel;
    }

    // Variable Setters
    public abstract void setTypedArray(TypedArray typedArray);
    /**
     * Holds the last value given to setTypedArray, which subclasses read in their rebind pass.
     */
    public TypedArray typedArray;
}
