/*
 * Abstract base for a tab bar binding that is fed an int array of ids and a visible tab count.
 * Subclasses such as TabItemListBinding store both through the two setters and rebuild
 * tabContainer in executeBindings().
 */
package app.editor.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class IntArrayTabBinding extends ViewDataBinding {

    public int[] tabIds;
    /**
     * A float, because TabItemListBinding divides the available width by it, so a count such as
     * 5.5 leaves room for half of one more tab.
     */
    public float visibleTabCount;
    public final RelativeLayout rootLayout;
    public final LinearLayout tabContainer;

    public IntArrayTabBinding(DataBindingComponent bindingComponent
            , View rootView
            , RelativeLayout rootLayout
            , LinearLayout tabContainer
    ) {
        super(bindingComponent, rootView, 0);
        this.rootLayout = rootLayout;
        this.tabContainer = tabContainer;
    }

    public abstract void setTabIds(int[] tabIds);

    public abstract void setVisibleTabCount(float visibleTabCount);

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so change callbacks are never handled.
        return false;
    }
}
