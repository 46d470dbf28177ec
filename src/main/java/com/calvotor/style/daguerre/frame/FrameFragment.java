/*
 * Shows a three-tab panel for the photo's background: blur, gradient swatches and solid color
 * swatches. When the view is created, it reads a BackgroundInfo from the "background" argument and
 * opens the tab that matches its type. Showing the blur tab sets up the seek bar again. The swatch
 * lists are built on the first showing of their tab, and later showings only move the highlight to
 * the preset that matches the current background. Each user pick goes through FrameListener, and
 * the BackgroundInfo it returns becomes the fragment's current state.
 */
package com.calvotor.style.daguerre.frame;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.style.BackgroundInfo;

import app.display.AppUtils;

public class FrameFragment extends TabFragment<FrameFragment.FrameListener> {

    private static String logTag = "FrameFragment";
    /**
     * Current background: first read from the arguments, then replaced by whatever FrameListener
     * returns after each blur, gradient or color change.
     */
    private BackgroundInfo backgroundInfo;

    private LinearLayout gradientPanel;
    private LinearLayout colorPanel;

    /**
     * Each swatch list is built only on its tab's first showing. Building it again would inflate a
     * second full set of items into the same panel, so later showings only move the highlight.
     */
    private boolean gradientFirstShow = true;
    private boolean colorFirstShow = true;

    private SeekBar blurSeekBar;

    // ----------------------------------------------------------------------------------------------------------------
    // Java: override.

    @Override
    protected final int getLayoutResId() {
        return R.layout.frame_fragment;
    }

    @Override
    protected final int[] getPanelIds() {
        return new int[] {
                R.id.blur_panel,
                R.id.gradient_panel,
                R.id.color_panel
        };
    }

    /**
     * If the preset index has no child, getChildAt gives null, no child matches, and every item
     * gets the unselected margin.
     */
    @Override
    protected final void onTabSelected(int index) {
        switch (index) {
            case 0: // Blur.
                setupBlurSeekBar();
                break;
            case 1: // Gradient.
                if (gradientFirstShow) {
                    buildGradientPicker(gradientPanel, backgroundInfo.findPresetIndex(getActivity(), BackgroundInfo.TYPE_GRADIENT));
                    gradientFirstShow = false;
                } else {
                    int listIndex = backgroundInfo.findPresetIndex(getActivity(), BackgroundInfo.TYPE_GRADIENT);
                    View selectedView = gradientPanel.getChildAt(listIndex);
                    highlightChild(gradientPanel, selectedView);
                }
                break;
            case 2: // Color.
                if (colorFirstShow) {
                    buildColorPicker(backgroundInfo.findPresetIndex(getActivity(), BackgroundInfo.TYPE_SOLID_COLOR));
                    colorFirstShow = false;
                } else {
                    int listIndex = backgroundInfo.findPresetIndex(getActivity(), BackgroundInfo.TYPE_SOLID_COLOR);
                    View selectedView = colorPanel.getChildAt(listIndex);
                    highlightChild(colorPanel, selectedView);
                }
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java: event handler.

    @Override
    protected final void onMenuClosed(boolean apply) {
        // Hides the panel first, then passes the apply flag to the listener unchanged.
        getView().setVisibility(View.GONE);
        callback.onFrameClosed(apply);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Android: initialization.

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        gradientPanel = tabPanels[1].findViewById(R.id.item_list);
        colorPanel = tabPanels[2].findViewById(R.id.item_list);

        // backgroundInfo must be set before the tab switch below, because onTabSelected reads it
        // for every tab.
        backgroundInfo = (BackgroundInfo) AppUtils.readParcelable(getArguments(), "background", BackgroundInfo.CREATOR);

        // Open the tab matching the current background type.
        switch (backgroundInfo.getType()) {
            // Type 0 opens the color tab, 1 the gradient tab, and 2 and 3 the blur tab. Any other
            // type selects no tab here.
            case 0:
                selectTab(2);
                break;
            case 1:
                selectTab(1);
                break;
            case 2:
            case 3:
                selectTab(0);
                break;
        }
    }

    /**
     * The listener is attached before setProgress and does not check fromUser. So when the stored
     * value differs from the current progress, the programmatic set already calls getBlurInfo and
     * replaces backgroundInfo. setMax caps the progress, so a stored 45 shows as 30.
     */
    private void setupBlurSeekBar() {
        blurSeekBar = getView().findViewById(R.id.frame_blur_seekbar);
        blurSeekBar.setEnabled(true);
        blurSeekBar.setMax(30);
        attachSeekListener(blurSeekBar);
        blurSeekBar.setProgress(backgroundInfo.getValueOrDefault());
    }

    /**
     * Marks selection by giving the chosen view a different top margin from its siblings. A null
     * view leaves every child unselected.
     */
    private void highlightChild(LinearLayout list, View view) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int topMargin = (int) com.bumptech.glide.e_2.l(context, (child == view) ? 0 : 7);
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin = topMargin;
        }
        // Changing layout params in place does not trigger a new layout, so one is requested.
        list.requestLayout();
    }

    private class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires for programmatic changes, because fromUser is not checked.
            backgroundInfo = callback.getBlurInfo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java/Android: color picker.

    public void buildColorPicker(int selectedIndex) {
        // Items are appended to colorPanel, so child i lines up with color i only because the
        // panel is empty on this first and only build.
        int[] sourceColors = ColorPalette.colors;

        // Color views click handler.
        class colorClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                highlightChild(colorPanel, view);
                // The tag holds the resolved color stored when the item was built, unboxed here
                // from Integer.
                int color = (int) view.getTag();
                backgroundInfo = callback.getColorInfo(color);
            }
        }

        for (int i = 0; i < sourceColors.length; i++) {
            inflater.inflate(R.layout.color_picker_item, colorPanel);
            View colorView = colorPanel.getChildAt(i);
            int color = ColorPalette.resolveColor(context, sourceColors[i]);
            colorView.setTag(color);
            colorView.setBackgroundColor(color);
            colorView.setOnClickListener(new colorClickListener());

            // Only the preset item gets margin 0 here; the rest keep the margin from the item
            // layout. A selectedIndex outside the palette marks no item.
            if (selectedIndex == i) {
                ((ViewGroup.MarginLayoutParams) colorView.getLayoutParams()).topMargin = 0;
            }
        }
        // One more item follows the palette, with no tag, color or click listener.
        inflater.inflate(R.layout.color_picker_item, colorPanel);
    }

    public void buildGradientPicker(LinearLayout layout, int selectedIndex) {
        class colorClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                highlightChild(gradientPanel, view);
                // Only a tag holding a Pair is passed on; a view with any other tag leaves
                // backgroundInfo unchanged.
                if (view.getTag() instanceof Pair) {
                    Pair colors = (Pair) view.getTag();
                    backgroundInfo = callback.getGradientInfo((Integer) colors.first, (Integer) colors.second);
                }
            }
        }

        for (int i = 0; i < ColorPalette.gradients.length; i ++) {
            inflater.inflate(R.layout.color_picker_item, gradientPanel);
            int start = ColorPalette.resolveColor(context, ColorPalette.gradients[i][0]);
            int end = ColorPalette.resolveColor(context, ColorPalette.gradients[i][1]);
            View colorView = gradientPanel.getChildAt(i);
            // Both resolved ends are stored as a Pair, so the click handler passes exactly these
            // colors to getGradientInfo. The background drawable is built from the same pair.
            colorView.setTag(new Pair<>(start, end));
            colorView.setOnClickListener(new colorClickListener());
            ViewCompat.setBackground(colorView, GradientFactory.createGradient(start, end));

            if (selectedIndex == i) {
                ((ViewGroup.MarginLayoutParams) colorView.getLayoutParams()).topMargin = 0;
            }
        }
        inflater.inflate(R.layout.color_picker_item, gradientPanel);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Android: private helper functions.

    private void attachSeekListener(SeekBar seekBar) {
        if (seekBar != null)
            seekBar.setOnSeekBarChangeListener(new BlurSeekListener());
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Java: interface.

    public interface FrameListener {

        void onFrameClosed(boolean apply);

        /**
         * Each of the three getters returns the BackgroundInfo that the fragment then keeps as its
         * current background.
         */
        BackgroundInfo getBlurInfo(int size);

        BackgroundInfo getGradientInfo(int start, int end);

        BackgroundInfo getColorInfo(int color);
    }

}
