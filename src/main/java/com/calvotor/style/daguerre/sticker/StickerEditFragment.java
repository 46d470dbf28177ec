/*
 * Edits the sticker returned by StickerListener.getSticker through three tabs: color swatches, a
 * shadow seek bar and an alpha seek bar. Views are bound and swatches built once, when the view is
 * created, and then the color tab opens. Each tab selection copies the sticker's current values
 * into its control, and user input writes straight back to the sticker, so the fragment keeps no
 * copy of those values. refreshSelectedTab repeats that sync for the open tab.
 */
package com.calvotor.style.daguerre.sticker;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.frame.ColorPalette;
import com.calvotor.style.daguerre.widget.GridSticker;

public class StickerEditFragment extends TabFragment<StickerEditFragment.StickerListener> {

    private static String logTag = "StickerEditFragment";

    private LinearLayout colorPanel;
    private SeekBar shadowSeekBar;
    private SeekBar alphaSeekBar;

    // ----------------------------------------------------------------------------------------------------------------
    // Java: override.

    @Override
    protected final int getLayoutResId() {
        return R.layout.sticker_edit_fragment;
    }

    @Override
    protected final int[] getPanelIds() {
        return new int[] {
                R.id.color_panel,
                R.id.shadow_panel,
                R.id.alpha_panel
        };
    }

    /**
     * Does nothing when no sticker is available. Shadow and alpha are fractions scaled by 100 and
     * truncated, so 0.357 shows as progress 35.
     */
    @Override
    protected final void onTabSelected(int index) {
        GridSticker sticker = callback.getSticker();
        if (sticker != null) {
            switch (index) {
                case 0: // Color.
                    highlightColor(sticker.getColor());
                    break;
                case 1: // Shadow.
                    shadowSeekBar.setProgress((int) (sticker.getShadow() * 100));
                    break;
                case 2: // Alpha.
                    alphaSeekBar.setProgress((int) (sticker.getAlpha() * 100));
                    break;
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java: event handler.

    @Override
    protected final void onMenuClosed(boolean apply) {
        getView().setVisibility(View.GONE);
        callback.onStickerEditClosed(apply);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Android: initialization.

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Opens the color tab after bindViews has built the swatches it highlights.
        selectTab(0);
    }

    private void bindViews(View view) {
        colorPanel = tabPanels[0].findViewById(R.id.item_list);
        shadowSeekBar = tabPanels[1].findViewById(R.id.shadow_seek_bar);
        alphaSeekBar = tabPanels[2].findViewById(R.id.alpha_seek_bar);

        // Each bar gets its own ShadowAlphaListener instance, so each keeps a separate
        // lastProgress.
        attachSeekListener(shadowSeekBar);
        attachSeekListener(alphaSeekBar);
        buildColorPicker();
    }

    /**
     * Re-syncs the open tab with the sticker. With no sticker or a negative tab index, nothing
     * happens.
     */
    public void refreshSelectedTab() {
        GridSticker sticker = callback.getSticker();
        int selectedIndex = getSelectedTab();
        if (sticker != null && selectedIndex >= 0)
            onTabSelected(selectedIndex);
    }

    private void highlightChild(LinearLayout list, View view) {
        int topMargin = (int) com.bumptech.glide.e_2.l(context, 7);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin = (child == view) ? 0 : topMargin;
        }
        list.requestLayout();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java/Android: color picker.

    public void buildColorPicker() {
        // Color views click handler.
        class colorClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                highlightChild(colorPanel, view);
                int color = (int) view.getTag();
                GridSticker sticker = callback.getSticker();
                if (sticker != null) {
                    sticker.setColor(color);
                }
            }
        }

        // No swatch is marked here; highlightColor does that when the color tab is shown.
        int[] sourceColors = ColorPalette.colors;
        for (int i = 0; i < sourceColors.length; i++) {
            inflater.inflate(R.layout.color_picker_item, colorPanel);
            View colorView = colorPanel.getChildAt(i);
            int color = ColorPalette.resolveColor(context, sourceColors[i]);
            colorView.setTag(color);
            colorView.setBackgroundColor(color);
            colorView.setOnClickListener(new colorClickListener());
        }
        // An extra item follows the palette, with no tag, color or click listener.
        inflater.inflate(R.layout.color_picker_item, colorPanel);
    }

    /**
     * Matches against the resolved color stored in each tag. A sticker color that equals none of
     * those values leaves every swatch unselected.
     */
    public void highlightColor(int color) {
        int topMargin = (int) com.bumptech.glide.e_2.l(context, 7);
        Integer colorValue = color;
        for (int i = 0; i < colorPanel.getChildCount(); i++) {
            View child = colorPanel.getChildAt(i);
            // The trailing item has no tag, so compare without unboxing.
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin = colorValue.equals(child.getTag()) ? 0 : topMargin;
        }
        colorPanel.requestLayout();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Android: private helper functions.

    private void attachSeekListener(SeekBar seekBar) {
        if (seekBar != null)
            seekBar.setOnSeekBarChangeListener(new ShadowAlphaListener());
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java: interface.

    public interface StickerListener {

        GridSticker getSticker();

        void onStickerEditClosed(boolean apply);

    }


    private class ShadowAlphaListener implements SeekBar.OnSeekBarChangeListener {
        private int lastProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            GridSticker sticker = callback.getSticker();
            // The fromUser check stops the programmatic setProgress calls in onTabSelected from
            // writing back to the sticker.
            if (sticker != null && fromUser) {
                if (seekBar == shadowSeekBar) {
                    // Shadow updates are throttled. From a base of 20, a move to 25 is skipped,
                    // while 31 is applied because the gap is 11. The ends 0 and 100 are always
                    // applied.
                    if (Math.abs(progress - lastProgress) > 10 || progress == 0 || progress == 100) {
                        lastProgress = progress;
                        sticker.setShadow(progress / 100f);
                    }
                } else if (seekBar == alphaSeekBar){
                    // Alpha is applied on every change, without throttling.
                    sticker.setAlpha(progress / 100f);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Resets the throttle base to the point where the drag begins.
            lastProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            GridSticker sticker = callback.getSticker();
            // Applies the final shadow value on release, since the throttle may have skipped it
            // during the drag.
            if (sticker != null && seekBar == shadowSeekBar) {
                sticker.setShadow(seekBar.getProgress() / 100f);
            }
        }
    }


}
