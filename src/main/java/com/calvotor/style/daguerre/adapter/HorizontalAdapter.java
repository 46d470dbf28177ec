/*
 * Shows a horizontal row of image-and-text cells with one highlighted selection, and leaves the
 * cell count and content to a CellBinder given by the caller. The selected index lives in
 * selectedPosition, which the inner holder class reads and writes directly. bindCell highlights
 * the cell whose position matches it, a tap moves it to the tapped cell, and selectAndScroll moves
 * it from code. Taps and long taps go to optional AdapterView listeners, with a null AdapterView
 * argument.
 */
package com.calvotor.style.daguerre.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;

public class HorizontalAdapter extends
        RecyclerView.Adapter<HorizontalAdapter.ImageTextCellHolder> {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Index of the highlighted cell. It may lie outside 0..getItemCount()-1, and then no cell
     * matches and none is highlighted.
     */
    private int selectedPosition;
    /**
     * Set on attach. onClick uses it to find the currently highlighted holder so it can
     * unhighlight that holder directly.
     */
    private RecyclerView recyclerView;

    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    private void dispatchItemClick(ImageTextCellHolder holder) {
        if (itemClickListener != null) {
            // The AdapterView argument is always null, so listeners can rely only on the view,
            // position and id. getAdapterPosition can be NO_POSITION (-1) while an adapter update
            // waits for layout.
            itemClickListener.onItemClick(null, holder.itemView,
                    holder.getAdapterPosition(), holder.getItemId());
        }
    }

    private void dispatchItemLongClick(ImageTextCellHolder holder) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(null, holder.itemView,
                    holder.getAdapterPosition(), holder.getItemId());
        }
    }

    private final CellBinder binder;

    /**
     * getCount sizes the list, and bindHolder fills each cell's text and image after the adapter
     * has applied the highlight.
     */
    public interface CellBinder {

        int getCount();

        void bindHolder(ImageTextCellHolder holder, int position);
    }

    public HorizontalAdapter(Context context, int initialSelection, CellBinder cellBinder) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        selectedPosition = initialSelection;
        binder = cellBinder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ImageTextCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageTextCellHolder holder, int position) {
        bindCell(holder, position);
    }

    public ImageTextCellHolder createCellHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.v_image_text_item, parent, false);
        return new ImageTextCellHolder(view);
    }

    public void bindCell(ImageTextCellHolder holder, int position) {
        // Apply selection
        holder.applySelection(position == selectedPosition);
        // Selection styling runs before the binder, so a binder that also sets the text color or
        // the container background overrides it.
        binder.bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return binder.getCount();
    }

    /**
     * The position is stored even when out of range, which clears the highlight on later binds.
     * Returns true only when the position is in range and was scrolled to. Only the new position
     * and the previously selected position are rebound.
     */
    public boolean selectAndScroll(LinearLayoutManager layoutManager, int position, int offsetX) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Rebinding the old cell clears its highlight. This is skipped when the position is
        // unchanged, because the in-range branch below rebinds it anyway, and when the old index
        // is out of range, since no cell exists there.
        if (oldPosition != position && oldPosition >= 0 && oldPosition < getItemCount()) {
            notifyItemChanged(oldPosition);
        }
        boolean changed;
        if (position >= 0 && position < getItemCount()) {
            changed = true;
            // Force a UI refresh
            notifyItemChanged(position);
            // Places the item's start offsetX pixels from the list's start. The fragment callers
            // pass half the screen width.
            layoutManager.scrollToPositionWithOffset(position, offsetX);
        } else {
            changed = false;
        }
        return changed;
    }

    public class ImageTextCellHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Records whether this cell is drawn highlighted, so onClick can ignore taps on the cell
         * that is already selected.
         */
        private boolean selected;
        private LinearLayout imageContainer;

        public TextView textView;
        public ImageView imageView;
        public int position;

        private ImageTextCellHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.vit_text_view);
            imageView = (ImageView) itemView.findViewById(R.id.vit_image_view);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.vit_image_container);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the already highlighted cell does nothing, and the click listener is not
            // told either.
            if (!selected) {
                // The old holder may be off screen, in which case this lookup returns null. That
                // cell is restyled when it is rebound, because bindCell compares against the
                // updated selectedPosition.
                ImageTextCellHolder selectedHolder = (ImageTextCellHolder)
                        recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                if (selectedHolder != null) {
                    selectedHolder.applySelection(false);
                }
                // The position comes from the item view's tag rather than from getAdapterPosition,
                // so the binder must store an Integer tag there. A missing tag makes the unboxing
                // throw NullPointerException.
                selectedPosition = (int) itemView.getTag();  // position
                applySelection(true);
                dispatchItemClick(this);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            dispatchItemLongClick(this);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        /**
         * Picks the text color and the image container background from resources for the two
         * states, and stores the state for onClick.
         */
        private void applySelection(boolean selected) {
            this.selected = selected;
            // Text
            int c = selected ? R.color.mt_color : R.color.edit_tip_text_normal;
            textView.setTextColor(ContextCompat.getColor(context, c));
            // Icon
            int d = selected ? R.drawable.bg_borders : R.drawable.bg_border_unpress;
            imageContainer.setBackgroundResource(d);
        }
    }
}
