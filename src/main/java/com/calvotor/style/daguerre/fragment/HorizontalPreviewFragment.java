/*
 * Base for menu panels that show a horizontal strip of HorizontalAdapter cells, with the subclass
 * itself acting as the CellBinder that supplies count and content. onViewCreated sizes thumbnails,
 * asks the subclass for the starting selection and builds the list. A tap smooth-scrolls toward
 * the tapped cell and then passes its view to onItemClicked. selectItem does the same from code:
 * it starts a smooth scroll, then selects and jumps with an offset of half the screen width.
 */
package com.calvotor.style.daguerre.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.adapter.HorizontalAdapter;
import app.display.AppUtils;

public abstract class HorizontalPreviewFragment<Callback> extends MenuFragment<Callback>
        implements HorizontalAdapter.CellBinder {

    protected RecyclerView recyclerView;
    protected HorizontalAdapter adapter;
    protected LinearLayoutManager layoutManager;
    private OffsetSmoothScroller smoothScroller;

    // Initialized in onViewCreated
    protected int thumbnailSize;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base call wires the menu buttons. thumbnailSize is then a quarter of the screen
        // width capped at 256 px, so a 720 px screen gives 180 and a 1080 px screen gives 256.
        super.onViewCreated(view, savedInstanceState);

        // Update thumbnail size
        thumbnailSize = (int) Math.min(AppUtils.getScreenSize(context).width / 4f, 256f);
        // The starting selection is read before the adapter exists, so the subclass must not rely
        // on adapter or recyclerView here.
        int position = getSelectedPosition();

        // Setting up the list
        setupList(position);
    }

    private void setupList(int position) {
        // Obtain the recycler view
        recyclerView = (RecyclerView) getView().findViewById(R.id.preview_list_view);
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // relayouts of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);

        // Set up layout
        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Set up adapter
        adapter = new HorizontalAdapter(context, position, this);
        recyclerView.setAdapter(adapter);

        // By the time this runs, the adapter has already moved the highlight. The strip then
        // starts scrolling toward the tapped cell before the subclass reacts.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                scrollToItem(position);

                HorizontalPreviewFragment.this.onItemClicked(view);
            }
        });

        // Half the screen width puts the selected cell's start, not its center, at the screen's
        // horizontal middle.
        int offset = (int) AppUtils.getScreenSize(context).width / 2;
        adapter.selectAndScroll(layoutManager, position, offset);
    }

    public void selectItem(int position) {
        scrollToItem(position);
        int offset = (int) AppUtils.getScreenSize(context).width / 2;
        adapter.selectAndScroll(layoutManager, position, offset);
    }

    public void scrollToItem(int position) {
        // The scroller is built once, on the first call that finds a completely visible item, and
        // reused after that; until then calls do nothing. Its offset stays fixed at that first
        // measurement.
        if (smoothScroller == null) {
            // Offset that centers an item, assuming all items are as wide as the first visible one
            float middle = getView().getWidth() / 2;
            // Returns NO_POSITION (-1) when no item is completely visible, and the holder lookup
            // then gives null.
            int visible = layoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(visible);
            if (holder != null) {
                // Both halves use integer division. A 1080 px view and 200 px items give 540 - 100
                // = 440 px.
                int offset = Math.round(middle - holder.itemView.getWidth() / 2);
                smoothScroller = new OffsetSmoothScroller(recyclerView.getContext(), offset);
            }
        }
        if (smoothScroller != null) {
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * @return The index of the currently selected item.
     */
    protected abstract int getSelectedPosition();

    protected abstract void onItemClicked(View view);

    /**
     * Offsets extra length for the smooth scroller.
     */
    private static final class OffsetSmoothScroller extends LinearSmoothScroller {

        private final int offset;

        OffsetSmoothScroller(Context context, int offset) {
            super(context);
            this.offset = offset;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            float base = super.calculateSpeedPerPixel(displayMetrics);
            return base * 3;  // 3 times slower
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // Snapping to start aligns the target's start with the list's start, and the added
            // offset then moves it toward the middle.
            return SNAP_TO_START;
        }

        @Override
        public int calculateDxToMakeVisible(View view, int snapPreference) {
            // A larger dx moves the view further, so the target's start ends offset pixels past
            // the list's start.
            return super.calculateDxToMakeVisible(view, snapPreference) + offset;
        }
    }
}
