package recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/** The pack list, held without keeping it alive. */
public final class RecyclerViewRef extends WeakReference<RecyclerView> {

    public RecyclerViewRef(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
