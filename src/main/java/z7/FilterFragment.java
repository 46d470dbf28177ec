/*
 * Builds a horizontal list of filter previews, each made by running the current clip's thumbnail
 * through StyleRenderer with that row's filter type, and keeps filterIndex as the one selected
 * row. Every tap goes through onItemClick. A locked preset goes to the host's a. A new pick goes
 * to v0, followed by a full rebind. A second tap on the picked row, other than row 0, opens the
 * level panel. The level bar writes through t only when a drag ends, and openLevel remembers the
 * starting mix so the panel's cancel can send it back. onMenuClosed passes the menu's canceled
 * flag on to C0.
 */
package z7;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;
import com.calvotor.style.daguerre.model.FilterParams;

import filters.FilterPreset;
import stylerender.StyleRenderer;

/**
 * Filter menu of the video editor: the filters over the current clip's picture; a tap picks one
 * at the level last used for it, a tap on the picked one opens its level bar. Locked filters offer
 * the pro upsell. Confirm keeps the filter; cancel (or back) puts back the one the menu opened with.
 */
public final class FilterFragment extends MenuFragment<VideoEditActivity> {
    /**
     * Kept as a field so onItemClick can rebind every row after the pick changes.
     */
    public RecyclerView listView;
    public View strengthView;
    public SeekBar strengthBar;
    /**
     * Index into FilterPreset.all() of the selected row; each bind's selected state and the
     * second-tap check in onItemClick compare against it.
     */
    public int filterIndex;
    /**
     * Mix read when the level panel opens; the panel's cancel hands it to t, so it must be set
     * before the panel shows, which onItemClick does.
     */
    public float openLevel;

    @Override
    protected int getLayoutResId() {
        return R.layout.filter_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the adapter is set, so the first bind already marks the current filter as
        // selected.
        filterIndex = callback.videoView.getFilterIndex();
        // Captured once by the adapter below; if the tag has no thumbnail, no row renders a
        // preview.
        Bitmap picture = callback.getCurrentTag().thumbnail;
        listView = view.findViewById(R.id.preview_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
                // The listener is set once per created holder and reads the position from the view
                // tag at click time, so a recycled view reports the row it is bound to now.
                item.setOnClickListener(v -> onItemClick((Integer) v.getTag()));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FilterPreset preset = FilterPreset.all()[position];
                // Set on every bind, because the click listener depends on it.
                holder.itemView.setTag(position);
                // A pick rebinds all rows, which is what clears the old row's selected state.
                holder.itemView.setSelected(position == filterIndex);
                ((TextView) holder.itemView.findViewById(R.id.vit_text_view)).setText(
                        "Original".equals(preset.name) ? getString(R.string.style_name_original) : preset.name);
                // Set both ways because recycled views may carry the badge from a locked row.
                holder.itemView.findViewById(R.id.vit_lock_view).setVisibility(preset.isLocked() ? View.VISIBLE : View.GONE);
                ImageView image = holder.itemView.findViewById(R.id.vit_image_view);
                if (picture != null) {
                    // A fresh params object per row with filterType equal to the position, so row
                    // 3 previews filter type 3; the preview is rendered again on each bind,
                    // including the rebinds after every pick.
                    FilterParams params = new FilterParams();
                    params.filterType = position;
                    image.setImageBitmap(StyleRenderer.filter(picture, params, null));
                }
            }

            @Override
            public int getItemCount() {
                // Count and per-row lookup both come from FilterPreset.all(), so adapter positions
                // and preset indexes line up.
                return FilterPreset.all().length;
            }
        });
        strengthView = view.findViewById(R.id.filter_strength_view);
        strengthBar = view.findViewById(R.id.filter_strength_seek_bar);
        // Only onStopTrackingTouch acts. The level is sent once when a drag ends rather than on
        // each step, and the setProgress call in onItemClick sends nothing.
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress divided by 100: with the bar at 75 this sends 0.75.
                callback.t(seekBar.getProgress() / 100.0F);
            }
        });
        // One listener serves both buttons. Confirm keeps the last level the bar already sent, and
        // either way only the panel hides while the menu stays open.
        View.OnClickListener strengthClose = v -> {
            // cancel puts back the level the bar opened with
            if (v.getId() == R.id.menu_cancel) {
                callback.t(openLevel);
            }
            strengthView.setVisibility(View.GONE);
        };
        strengthView.findViewById(R.id.menu_cancel).setOnClickListener(strengthClose);
        strengthView.findViewById(R.id.menu_confirm).setOnClickListener(strengthClose);
    }

    /**
     * The cases are checked in this order, so a locked preset is never selected by a tap even when
     * it matches filterIndex.
     */
    public final void onItemClick(int index) {
        if (FilterPreset.all()[index].isLocked()) {
            // Passes the row index and the "filter" tag, and the selection stays as it was.
            callback.a(index, "filter");
            return;
        }
        if (index == filterIndex) {
            // the level of a picked filter other than none
            if (index != 0) {
                // The bar starts from the current mix: a mix of 0.6 sets progress 60, and 0.6 is
                // what cancel sends back.
                openLevel = callback.videoView.getFilterMix();
                strengthBar.setProgress(Math.round(openLevel * 100));
                strengthView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Updated before v0 and the rebind so onBindViewHolder marks the new row; v0's returned
        // value is not used here.
        filterIndex = index;
        callback.v0(index);
        listView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onMenuClosed(boolean canceled) {
        // The menu's canceled flag is passed straight on as C0's argument.
        callback.C0(canceled);
    }
}
