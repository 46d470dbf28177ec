/*
 * Lists image cells that all get one fixed pixel size and padding when they are created, with the
 * count and each image supplied by a PreviewBinder. Taps go to an optional
 * AdapterView.OnItemClickListener with a null AdapterView argument. The adapter keeps no selection
 * state.
 */
package com.calvotor.style.daguerre.adapter;

import android.content.Context;
import android.graphics.Point;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.math.CGSize;

public class PreviewStyleAdapter extends RecyclerView.Adapter<PreviewStyleAdapter.PreviewStyleHolder> {

    private final LayoutInflater inflater;
    private final PreviewBinder binder;
    private final CGSize size;
    private final Point padding;

    private RecyclerView recyclerView;

    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    private void dispatchItemClick(PreviewStyleHolder holder) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(null, holder.itemView,
                    holder.getAdapterPosition(), holder.getItemId());
        }
    }

    /**
     * Provides the item count and fills each holder's image. The adapter itself sets no content.
     */
    public interface PreviewBinder {

        int getCount();

        void bindHolder(PreviewStyleHolder holder, int position);
    }

    public PreviewStyleAdapter(Context context, PreviewBinder binder, CGSize size, Point padding) {
        inflater = LayoutInflater.from(context);
        this.binder = binder;
        this.size = size;
        this.padding = padding;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public PreviewStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PreviewStyleHolder holder, int position) {
        bindHolder(holder, position);
    }

    public PreviewStyleHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.preview_style_item, parent, false);
        // The size is kept as floats and rounded to whole pixels, so a width of 120.6 becomes 121.
        // Inflating with the parent and attachToRoot false gives the root layout params to change
        // here.
        view.getLayoutParams().width = Math.round(size.width);
        view.getLayoutParams().height = Math.round(size.height);
        // The same horizontal padding goes on the left and right, and the vertical padding on the
        // top and bottom, which shrinks the image area inside the fixed size.
        view.setPadding(padding.x, padding.y, padding.x, padding.y);
        return new PreviewStyleHolder(view);
    }

    public void bindHolder(PreviewStyleHolder holder, int position) {
        binder.bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return binder.getCount();
    }

    public class PreviewStyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;  // The item view itself
        public int position;

        private PreviewStyleHolder(View itemView) {
            super(itemView);
            // The cast requires the root of preview_style_item to be an ImageView; otherwise
            // building the holder throws ClassCastException.
            imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Every tap is reported, including repeated taps on the same cell.
            dispatchItemClick(this);
        }
    }
}
