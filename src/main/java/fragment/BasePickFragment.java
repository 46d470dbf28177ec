/*
 * Base for the pack picker panels built on MenuFragment. On attach it keeps the callback as host,
 * and it turns onMenuClosed into onDismissed. Subclasses supply the layout, scrolling, lazy-load
 * choice and pack ids, and selectPage just scrolls to the given page.
 */
package fragment;

import android.view.View;

import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Base of the pack pickers: a panel over the host, paged by pack.
 */
public abstract class BasePickFragment<Host> extends MenuFragment<Host> {

    public Host host;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        host = callback;
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    protected final void onMenuClosed(boolean canceled) {
        onDismissed(canceled);
    }

    public abstract void onDismissed(boolean byButton);

    public void dismissPanel() {
        // This needs the fragment's view to exist. It only hides that view and does not remove the
        // fragment.
        getView().setVisibility(View.GONE);
    }

    public abstract void scrollToPosition(int index);

    public abstract boolean isLazyLoadEnabled();

    public void selectPage(int index) {
        scrollToPosition(index);
    }

    public abstract int[] getPackIds();
}
