package itemlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;

/** An item's icon with its title; a tap goes to the adapter. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ItemAdapter adapter;
    public final TextView titleView;
    public final ImageView iconView;

    public ItemViewHolder(ItemAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleView = (TextView) itemView.findViewById(R.id.vit_text_view);
        iconView = (ImageView) itemView.findViewById(R.id.vit_image_view);
        itemView.setOnClickListener(v -> adapter.onItemClick(this));
    }

    /** Marks the item as the chosen one or not. */
    public void setHighlighted(boolean highlighted) {
        itemView.setSelected(highlighted);
        titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), highlighted ? R.color.mt_color : R.color.edit_tip_text_normal));
    }
}
