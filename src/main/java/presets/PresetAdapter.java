package presets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;

import fragments.PreviewListFragment;

/**
 * A strip of presets: that of a PreviewListFragment, which counts and fills the items, unless a
 * subclass does (the effect screen's EffectAdapter). Holders of holderClass are built from
 * itemLayout through their (PresetAdapter, View) constructor.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {
    public final PreviewListFragment fragment;
    public Class holderClass = PresetViewHolder.class;
    public int itemLayout;
    public int selected;

    public PresetAdapter(PreviewListFragment fragment, int selected) {
        this.fragment = fragment;
        this.selected = selected;
    }

    /** A preview with its title; tapping one that is not chosen chooses it. */
    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        public final PresetAdapter adapter;
        public final TextView titleView;
        public final ImageView imageView;

        public PresetViewHolder(PresetAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            titleView = (TextView) itemView.findViewById(R.id.vit_text_view);
            imageView = (ImageView) itemView.findViewById(R.id.vit_image_view);
            itemView.setOnClickListener(v -> adapter.onItemClick(this));
        }

        /** Marks the item as the chosen one or not. */
        public void updateLockState(boolean selected) {
            itemView.setSelected(selected);
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.mt_color : R.color.edit_tip_text_normal));
        }
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        try {
            return (PresetViewHolder) holderClass.getConstructor(PresetAdapter.class, View.class).newInstance(this, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int position) {
        // bound first: holders read the position the fragment tags the item with
        bindItem(holder, position);
        holder.updateLockState(position == selected);
    }

    public void bindItem(PresetViewHolder holder, int position) {
        fragment.bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return fragment.getItemCount();
    }

    public void setSelection(int position) {
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void onItemClick(PresetViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == selected) {
            return;
        }
        PresetViewHolder old = (PresetViewHolder) ((RecyclerView) holder.itemView.getParent()).findViewHolderForAdapterPosition(selected);
        if (old != null) {
            old.updateLockState(false);
        }
        selected = position;
        holder.updateLockState(true);
        onPreviewItemClick(holder.itemView);
    }

    public void onPreviewItemClick(View itemView) {
        fragment.onPreviewItemClick(itemView);
    }
}
