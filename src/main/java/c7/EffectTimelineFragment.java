/*
 * Shows one row for each entry of callback.videoView.I, with the effect's title and two seek bars.
 * The bars place its start and end as thousandths of the total duration. Rows come from the layer
 * row layout with the delete button hidden, and each row's bars are wired once to a
 * RangeBarListener with this fragment, the host and the holder. The add button replaces this menu
 * with the effect picker. Closing the menu, whether cancelled or not, asks the host to refresh its
 * controls.
 */
package c7;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.effect.VideoEffectItem;
import com.calvotor.style.daguerre.effect.VideoEffectPickFragment;
import com.calvotor.style.daguerre.fragment.MenuFragment;

import v7.RangeBarListener;

/**
 * Effect timeline menu of the video editor: the effects of the video, each with two bars for its
 * start and end on the timeline; add opens the effect picker.
 */
public final class EffectTimelineFragment extends MenuFragment<VideoEditActivity> {
    public RecyclerView list;

    @Override
    protected int getLayoutResId() {
        return R.layout.video_effect_edit_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replaceMenu swaps this menu for the picker instead of stacking one on top of it.
        view.findViewById(R.id.effect_add).setOnClickListener(v -> callback.replaceMenu(new VideoEffectPickFragment()));
        list = view.findViewById(R.id.preview_list_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_layer_item, parent, false);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {};
                row.findViewById(R.id.layer_delete).setVisibility(View.GONE);
                // The listener is made once per view holder in onCreateViewHolder, not on each
                // bind, so a recycled row keeps the listener it was built with.
                new RangeBarListener(EffectTimelineFragment.this, callback, holder, row.findViewById(R.id.layer_start),
                        row.findViewById(R.id.layer_end));
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                VideoEffectItem item = (VideoEffectItem) callback.videoView.I.get(position);
                ((TextView) holder.itemView.findViewById(R.id.layer_name)).setText(item.effectType.title);
                // Start and end are divided by the total and scaled by 1000; for example, a total
                // of 10 s with a start of 2.5 s gives a progress of 250.
                double total = callback.getTotalDuration();
                ((SeekBar) holder.itemView.findViewById(R.id.layer_start)).setProgress((int) Math.round(item.startTime / total * 1000));
                ((SeekBar) holder.itemView.findViewById(R.id.layer_end)).setProgress((int) Math.round(item.endTime / total * 1000));
            }

            @Override
            public int getItemCount() {
                // The count is read from the same list as onBindViewHolder, so the rows always
                // follow the host's current effects.
                return callback.videoView.I.size();
            }
        });
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        // Runs for both cancel and confirm, since canceled is not checked.
        callback.refreshControls();
    }
}
