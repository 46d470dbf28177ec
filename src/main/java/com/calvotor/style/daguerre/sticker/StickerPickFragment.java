/*
 * Shows the built-in stickers in a grid and hands the tapped StickerObj to StickerPickListener.
 * The grid gets the drawable resources of StickerObj.stickers in the same order, so an item's
 * index leads back to its sticker. Closing hides the view and passes the apply flag to
 * onStickerPickClosed.
 */
package com.calvotor.style.daguerre.sticker;

import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.adapter.ImageGridAdapter;
import com.calvotor.style.daguerre.fragment.MenuFragment;
import com.calvotor.style.daguerre.utils.LayoutMetrics;

public class StickerPickFragment extends MenuFragment<StickerPickFragment.StickerPickListener> {

    /**
     * Holds the width from LayoutMetrics cast to int, not a column count.
     */
    private int gridColumns;

    // ----------------------------------------------------------------------------------------------------------------
    // Java: override.

    @Override
    protected final @LayoutRes int getLayoutResId() {
        return R.layout.sticker_pick_fragment;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java: event handler.

    @Override
    protected final void onMenuClosed(boolean apply) {
        getView().setVisibility(View.GONE);
        callback.onStickerPickClosed(apply);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Android: initialization.

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridColumns = (int) LayoutMetrics.of(context).width;
        setupStickerGrid();
    }

    private void setupStickerGrid() {
        View view = getView();

        GridView stickerGridView = view.findViewById(R.id.sticker_grid_view);
        stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The index comes from a tag on the item view, not from position. It indexes
                // StickerObj.stickers directly, the same array the resources were copied from.
                int index = (int) view.getTag(R.id.tag_key_image_array_item);
                callback.onStickerPicked(StickerObj.stickers[index]);
            }
        });

        // Kept parallel to StickerObj.stickers, so entry i is the drawable of sticker i.
        int[] stickers = new int[StickerObj.stickers.length];
        for (int index = 0; index < StickerObj.stickers.length; index++)
            stickers[index] = StickerObj.stickers[index].drawableRes;

        // Each image side is the width divided by 3.5 and truncated, so a width of 1080 gives 308.
        int imageDim = (int) (gridColumns / 3.5f);
        stickerGridView.setAdapter(new ImageGridAdapter(context, stickers, imageDim));
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java: interface.

    public interface StickerPickListener {

        void onStickerPicked(StickerObj sticker);

        void onStickerPickClosed(boolean apply);

    }

}
