/*
 * Abstract base for a title bar binding. It holds the title text view and its enclosing layout,
 * and keeps the current title in a public field that subclasses fill through setTitle. It declares
 * no observable fields, so onFieldChange always returns false.
 */
package app.editor.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBinding extends ViewDataBinding {
    public String title;

    public final RelativeLayout titleBar;
    public final TextView titleView;

    public TitleBarBinding(DataBindingComponent bindingComponent, View root, TextView titleView, RelativeLayout titleBar) {
        super(bindingComponent, root, 0);
        this.titleView = titleView;
        this.titleBar = titleBar;
    }

    public abstract void setTitle(String title);

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
