/*
 * Menu panel with three sliders for a border's width, spacing and corner radius, each of which
 * reports to the host's BorderCallback as it moves. Width maps progress linearly onto unitSize,
 * spacing onto half of it, and corner radius onto a fraction of 100. onViewCreated wires the rows
 * first and then loads the starting values and enabled flags from the fragment arguments. Because
 * the listener is already attached, any setProgress that changes a slider's value also sends that
 * value to the callback.
 */
package com.calvotor.style.daguerre.border;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;
import com.calvotor.style.daguerre.utils.SeekBarRow;

import app.display.AppUtils;

public class BorderFragment extends MenuFragment<BorderFragment.BorderCallback> {

    /**
     * Pixel length that maps to slider progress 100 for the border width; spacing at 100 is half
     * of it.
     */
    private float unitSize;

    /**
     * Per-row enabled flags from the arguments, in row order: 0 width, 1 spacing, 2 corner radius.
     */
    private boolean[] enables;
    private float[] values;

    public interface BorderCallback {

        void setBorderWidth(float width);

        void setSpacing(float spacing);

        void setCornerRadius(float ratio);

        void onBorderMenuClosed(boolean canceled);
    }

    /**
     * Rows in a fixed order (0 width, 1 spacing, 2 corner radius). The listener and loadArguments
     * address them by index.
     */
    private SeekBarRow<ImageView, SeekBar, TextView>[] controls = new SeekBarRow[3];

    @Override
    protected int getLayoutResId() {
        return R.layout.border_fragment;
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        // Hides its own view instead of removing the fragment, then tells the host whether cancel
        // or confirm was tapped.
        getView().setVisibility(View.GONE);
        callback.onBorderMenuClosed(canceled);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unitSize = com.bumptech.glide.e_2.l(context, 30f);  // corresponding to 100 on seek bar

        // 0 - border (border width)
        controls[0] = new SeekBarRow<ImageView, SeekBar, TextView>(
                (ImageView) view.findViewById(R.id.border_icon),
                (SeekBar) view.findViewById(R.id.border_seek_bar),
                (TextView) view.findViewById(R.id.border_text));
        // Spacing
        controls[1] = new SeekBarRow<ImageView, SeekBar, TextView>(
                (ImageView) view.findViewById(R.id.spacing_icon),
                (SeekBar) view.findViewById(R.id.spacing_seek_bar),
                (TextView) view.findViewById(R.id.spacing_text));
        // Corner radius
        controls[2] = new SeekBarRow<ImageView, SeekBar, TextView>(
                (ImageView) view.findViewById(R.id.corner_radius_icon),
                (SeekBar) view.findViewById(R.id.corner_radius_seek_bar),
                (TextView) view.findViewById(R.id.corner_radius_text));
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            // Example with unitSize 90 px: progress 50 gives width 90*50/100 = 45 px, spacing
            // 90*50/200 = 22.5 px and corner ratio 0.5. The float unitSize keeps the division from
            // truncating.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves all three sliders and tells them apart by identity,
                // comparing against each row's second element.
                if (seekBar == controls[0].second) {
                    // border width
                    callback.setBorderWidth(unitSize * progress / 100);
                    controls[0].third.setText(String.format("%d", progress));

                } else if (seekBar == controls[1].second) {
                    // spacing
                    callback.setSpacing(unitSize * progress / 200);  // half as wide
                    controls[1].third.setText(String.format("%d", progress));

                } else if (seekBar == controls[2].second) {
                    // corner radius
                    callback.setCornerRadius(progress / 100f);
                    controls[2].third.setText(String.format("%d", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No actions
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No actions
            }
        };
        controls[0].second.setOnSeekBarChangeListener(seekBarChangeListener);
        controls[1].second.setOnSeekBarChangeListener(seekBarChangeListener);
        controls[2].second.setOnSeekBarChangeListener(seekBarChangeListener);

        loadArguments();
    }

    /**
     * Inverse of the listener's mapping. With unitSize 90, width 45 gives round(100*45/90) = 50,
     * and spacing 22.5 gives round(200*22.5/90) = 50.
     */
    private int valueToProgress(float value, boolean hasSpacing) {
        int xPct = hasSpacing ? 200 : 100;
        return Math.round(xPct * value / unitSize);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // Load seekbars
        enables = bundle.getBooleanArray("enables");  // Must have this key
        // values must hold at least three entries in row order. A missing key returns null, and
        // the indexing below then throws.
        values = bundle.getFloatArray("values");
        // Border width
        controls[0].second.setProgress(valueToProgress(values[0], false));
        controls[0].third.setText(String.format("%d", controls[0].second.getProgress()));
        // Spacing
        controls[1].second.setProgress(valueToProgress(values[1], true));
        controls[1].third.setText(String.format("%d", controls[1].second.getProgress()));
        // Corner radius
        controls[2].second.setProgress((int) (values[2] * 100));
        controls[2].third.setText(String.format("%d", (int) (values[2] * 100)));
        // States
        int limit = enables.length;
        for (int i = 0; i < limit; i++) {
            // The icon's selected state and the slider's enabled state follow the same flag.
            controls[i].first.setSelected(enables[i]);
            controls[i].second.setEnabled(enables[i]);
        }
    }
}
