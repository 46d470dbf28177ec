/*
 * Drives a horizontal strip of effect items from a listener rather than its own data: the listener
 * gives the count, binds each holder and receives taps. The constructor sets up the RecyclerView
 * and attaches itself, so creating the adapter is enough to show the strip.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;

import presets.PresetAdapter;

/**
 * The effect screen's strip of effects, five across the given width; the screen binds the items
 * and takes the taps.
 */
public final class EffectAdapter extends PresetAdapter {

    public interface EffectAdapterListener {
        void onPreviewItemClick(View view);

        void bindPreviewViewHolder(PresetAdapter.PresetViewHolder holder, int position);

        int getItemCount();
    }

    public final EffectAdapterListener listener;
    public final int itemWidth;

    public EffectAdapter(Context context, RecyclerView recyclerView, int selection, int width, EffectAdapterListener listener) {
        // No item list is passed to the base class; count and binding come from the listener
        // instead.
        super(null, selection);
        this.listener = listener;
        // Integer division: a width of 1080 gives 216-pixel items, so five fit across.
        itemWidth = width / 5;
        itemLayout = R.layout.v_image_text_item;
        // The adapter installs its own horizontal layout manager and attaches itself to the given
        // view.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    @Override
    public PresetAdapter.PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PresetAdapter.PresetViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Each new cell's layout width is overwritten so every item is one fifth of the given
        // width.
        holder.itemView.getLayoutParams().width = itemWidth;
        return holder;
    }

    @Override
    public int getItemCount() {
        return listener.getItemCount();
    }

    @Override
    public void bindItem(PresetAdapter.PresetViewHolder holder, int position) {
        listener.bindPreviewViewHolder(holder, position);
    }

    @Override
    public void onPreviewItemClick(View view) {
        listener.onPreviewItemClick(view);
    }
}
