package app.editor.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.n_2;

/**
 * Base for overlay screens that hold a content view and, optionally, a second view in boundData.
 */
public abstract class OverlayBinding extends n_2 {
    public final View contentView;

    public OverlayBinding(androidx.databinding.e _bindingComponent, View _root,
                          View contentView,
                          View boundData) {
        super(_bindingComponent, _root, 0);
        this.contentView = contentView;
        this.boundData = boundData;
    }

    /**
     * This form leaves boundData null, so a subclass using it cannot cast boundData to a view.
     */
    public OverlayBinding(androidx.databinding.e _bindingComponent, View _root,
                          FrameLayout contentView) {
        super(_bindingComponent, _root, 0);
        this.contentView = contentView;
    }

    // Second view of the layout; subclasses cast it to its concrete type
    public Object boundData;
}
