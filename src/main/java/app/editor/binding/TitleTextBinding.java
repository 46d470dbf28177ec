/*
 * Writes a title string into the title bar's text view. setTitle, or setVariable with id 5, stores
 * the string and sets bit 0x1, while invalidateAll sets bit 0x2. executeBindings compares the
 * string with the view's current text and calls setText only when they differ, so rebinding with
 * the same title leaves the view untouched.
 */
package app.editor.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.calvotor.daguerre.R;

public final class TitleTextBinding extends TitleBarBinding  {

    /**
     * Four slots: 0 is the bar layout, 1 the title view, and 2 and 3 the cancel and confirm views
     * found by id.
     */
    public static final SparseIntArray viewIdToIndex;
    static {
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.menu_cancel, 2);
        viewIdToIndex.put(R.id.menu_confirm, 3);
    }
    
    public long dirtyFlags;
    
    public TitleTextBinding(DataBindingComponent bindingComponent, View view, TextView title,
            RelativeLayout titleBar) {
        super(bindingComponent, view, title, titleBar);
    }

    public TitleTextBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, null, viewIdToIndex));
    }

    private TitleTextBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        this(bindingComponent, view, (TextView) bindings[1], (RelativeLayout) bindings[0]);
        titleView.setTag(null);
        titleBar.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read after the flags are cleared. A title set concurrently is either shown now or
        // flagged for the next pass.
        String titleStr = title;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null title against text that is already empty counts as no change and skips
            // setText.
            CharSequence oldText = titleView.getText();
            // Only update the text when its content changed
            if (titleStr != oldText && (titleStr != null || oldText.length() != 0)) {
                if ((Object) titleStr instanceof Spanned) {
                    if (titleStr.equals(oldText)) {
                        return;
                    }
                } else if ((titleStr == null) == (oldText == null)) {
                    if (titleStr == null) {
                        return;
                    }
                    int length = titleStr.length();
                    if (length == oldText.length()) {
                        // Example: old text "Ratio" and new "Ratio" have equal lengths, and the
                        // loop reaches i = 5, so nothing is set. "Ratio" against "Retouch" differ
                        // in length and go straight to setText.
                        int i = 0;
                        while (i < length && titleStr.charAt(i) == oldText.charAt(i)) {
                            i++;
                        }
                        if (i >= length) {
                            return;
                        }
                    }
                }
                titleView.setText(titleStr);
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 drops a pending 0x1, but either bit passes the 0x3 mask in
            // executeBindings.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 5 :
                setTitle((String) variable);
                return true;
        }
        // Ids other than 5 return false.
        return false;
    }

    @Override
    public final void setTitle(String title) {
        // The field is written outside the lock, and only the flag update is synchronized.
        this.title = title;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }
}
