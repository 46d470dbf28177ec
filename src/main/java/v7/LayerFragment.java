/*
 * Shows the editor's free layers through an adapter that reads callback.freeLayers directly for
 * count, binding and deletion. Each holder is built once with a row click, a delete click and a
 * RangeBarListener over its two bars. All three read the holder's adapter position when the event
 * comes, so a recycled row acts on the layer it now shows. Bar positions are thousandths of the
 * total duration, and w moves the highlighted row.
 */
package v7;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.widget.GridFreeLayer;
import com.calvotor.daguerre.widget.GridText;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Layer overlay menu of the video editor: the list of text and sticker layers; a row selects its
 * layer, its two bars set the layer's start and end on the timeline, its delete mark removes it.
 */
public final class LayerFragment extends MenuFragment<VideoEditActivity> {
    public RecyclerView j;
    /**
     * Adapter position of the highlighted row, -1 when none; binding reads it to set each row's
     * selected state.
     */
    public int selected = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.free_layers_fragment;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        j = binding.getRoot().findViewById(R.id.free_layer_list);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        j.setLayoutManager(new LinearLayoutManager(getContext()));
        j.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_layer_item, parent, false);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {};
                row.setOnClickListener(v -> callback.onLayerItemSelected(LayerFragment.this, holder.getBindingAdapterPosition()));
                row.findViewById(R.id.layer_delete).setOnClickListener(v -> {
                    int pos = holder.getBindingAdapterPosition();
                    // A row already gone from the adapter reports NO_POSITION, so a late click on
                    // its delete mark does nothing.
                    if (pos != RecyclerView.NO_POSITION)
                        callback.N((GridFreeLayer) callback.freeLayers.get(pos));
                });
                // The listener attaches itself to both bars in its constructor, so no reference to
                // it is kept here.
                new RangeBarListener(LayerFragment.this, callback, holder, row.findViewById(R.id.layer_start),
                        row.findViewById(R.id.layer_end));
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                GridFreeLayer layer = (GridFreeLayer) callback.freeLayers.get(position);
                ((TextView) holder.itemView.findViewById(R.id.layer_name)).setText(
                        layer instanceof GridText ? ((GridText) layer).getText() : layer.getClass().getSimpleName());
                holder.itemView.setSelected(position == selected);
                // Times become thousandths of the total: a layer starting at 2.5 of a 10 total
                // gets progress 250, which RangeBarListener divides by 1000 back into 0.25.
                double total = callback.getTotalDuration();
                ((SeekBar) holder.itemView.findViewById(R.id.layer_start)).setProgress((int) Math.round(layer.getStartTime() / total * 1000));
                ((SeekBar) holder.itemView.findViewById(R.id.layer_end)).setProgress((int) Math.round(layer.getEndTime() / total * 1000));
            }

            @Override
            public int getItemCount() {
                return callback.freeLayers.size();
            }
        });
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        // Refreshes the editor's controls whether the menu was confirmed or cancelled.
        callback.refreshControls();
    }

    // marks the layer at index as selected, -1 for none
    public final void w(int index) {
        int old = selected;
        selected = index;
        RecyclerView.Adapter adapter = j == null ? null : j.getAdapter();
        if (adapter != null) {
            // Both the row losing the mark and the row gaining it are rebound; before the list
            // exists only the field changes.
            if (old >= 0) adapter.notifyItemChanged(old);
            if (index >= 0) adapter.notifyItemChanged(index);
        }
    }
}
