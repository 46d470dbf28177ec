package fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;

import event.EventHandler;
import event.EventTracker;
import l7.EditToolFragment;
import presets.PresetAdapter;

/**
 * Base of a menu that lists presets with previews in a horizontal strip. The hosting activity
 * is the callbacks. Its title bar's cancel and confirm end the menu through applyFilter.
 */
public abstract class PreviewListFragment<C> extends EditToolFragment<C, Activity> {

    public C callbacks;
    // side of a preview in pixels, that of the item layout's 72dp image
    public int previewSize;
    public RecyclerView recyclerView;
    public PresetList presetList;

    /** The strip's adapter and the chosen position. */
    public static final class PresetList {
        public final PresetAdapter adapter;
        public final RecyclerView view;

        public PresetList(PresetAdapter adapter, RecyclerView view) {
            this.adapter = adapter;
            this.view = view;
        }

        public void select(int position) {
            adapter.setSelection(position);
            view.scrollToPosition(position);
        }
    }

    public abstract void bindItem(PresetAdapter.PresetViewHolder holder, int position);

    public abstract int getItemCount();

    public abstract void applyFilter(boolean success);

    /** Reads the arguments; gives the position chosen at first. */
    public abstract int initFilterParams();

    public abstract void setupViews();

    public abstract void onPreviewItemClick(View itemView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = host;
    }

    @Override
    public void onEditFinished(boolean apply) {
        applyFilter(apply);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewSize = Math.round(72 * getResources().getDisplayMetrics().density);
        int position = initFilterParams();
        recyclerView = (RecyclerView) view.findViewById(R.id.preview_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        presetList = new PresetList(new PresetAdapter(this, position), recyclerView);
        recyclerView.setAdapter(presetList.adapter);
        setupViews();
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this instanceof EventHandler) {
            EventTracker.Holder.instance.unregister((EventHandler) this);
        }
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }
}
