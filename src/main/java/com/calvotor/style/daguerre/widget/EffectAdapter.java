package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import f3.PresetAdapter;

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

    public EffectAdapter(Context context, RecyclerView recyclerView, int selection, int width, EffectAdapterListener listener) {
        super(context, selection, width / 5);
        this.listener = listener;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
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
    public void onItemClick(View view) {
        listener.onPreviewItemClick(view);
    }
}
