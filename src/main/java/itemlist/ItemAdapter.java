/*
 * Delegates the item count and binding to its ItemPickFragment and tracks one highlighted
 * position. Holders are built by reflection from the fragment's holder class. A missing public
 * (ItemAdapter, View) constructor surfaces as an IllegalStateException on creation. A tap moves
 * the highlight from the old row, when it is on screen, to the tapped row, then tells the
 * fragment.
 */
package itemlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import picker.ItemPickFragment;

/**
 * The strip of an ItemPickFragment, which counts and binds the items. Holders of the fragment's
 * holder class are built from its item layout through their (ItemAdapter, View) constructor.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public final ItemPickFragment fragment;
    public int selected;

    public ItemAdapter(ItemPickFragment fragment, int selected) {
        this.fragment = fragment;
        this.selected = selected;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(fragment.getItemLayoutRes(), parent, false);
        try {
            return (ItemViewHolder) fragment.getHolderClass().getConstructor(ItemAdapter.class, View.class).newInstance(this, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        fragment.onBindViewHolder(holder, position);
        // The highlight is reset on every bind because a recycled holder may still carry the state
        // of another row.
        holder.setHighlighted(position == selected);
    }

    @Override
    public int getItemCount() {
        return fragment.getItemCount();
    }

    public void onItemClick(ItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        // This is null when the old row is off screen. That row is still unhighlighted on its next
        // bind, since selected has changed by then.
        ItemViewHolder old = (ItemViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(selected);
        if (old != null) {
            old.setHighlighted(false);
        }
        selected = position;
        holder.setHighlighted(true);
        fragment.onPreviewItemClick(holder.itemView);
    }
}
