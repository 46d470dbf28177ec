/*
 * Drives a four-tab editing panel for the GridText supplied by the callback: text input, font
 * list, color swatches, and alignment, shadow and opacity controls. Tab 0 puts the text into
 * editing mode. Any other tab first has the text confirm an open edit, then shows its panel and
 * fills it. The font list and color picker are built lazily, once each, guarded by fontLoaded and
 * colorLoaded. The alignment buttons and sliders are wired when the view is created and re-synced
 * from the text each time tab 3 opens. Handlers fetch the text anew each time and skip text
 * changes when it is null.
 */
package com.calvotor.style.daguerre.text;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.frame.ColorPalette;
import com.calvotor.daguerre.widget.GridText;

public class TextFragment extends TabFragment<TextFragment.TextCallback> {
    private LinearLayout colorLayout;
    private ListView fontList;
    private ImageButton[] alignButtons;
    private SeekBar shadowSlider;
    private SeekBar alphaSlider;
    private boolean colorLoaded;
    private boolean fontLoaded;
    private View selectedFontView;

    public interface TextCallback {
        GridText getGridText();
        void setPanelVisible(boolean visible);
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.text_fragment;
    }

    @Override
    protected final boolean isTabLocked(int tabIndex) {
        // Only the input tab reports as unlocked; the other three get true.
        return tabIndex != 0;
    }

    @Override
    protected final int[] getPanelIds() {
        // The code below treats tab 1 as the font list, 2 as the color panel and 3 as the other
        // controls, matching this order.
        return new int[] {
            R.id.input_panel, R.id.font_panel, R.id.color_panel, R.id.other_panel
        };
    }

    @Override
    protected void onMenuClosed(boolean visible) {
        getView().setVisibility(View.GONE);
        callback.setPanelVisible(visible);
    }

    @Override
    protected final void onTabSelected(final int tab) {
        // With no text, selecting a tab does nothing at all, not even showing its panel.
        final GridText text = callback.getGridText();
        if (text != null) {
            assert tab < tabPanels.length;
            if (tab == 0) { // input panel
                if (!text.isEditing()) {
                    text.setEditing(true);
                }
            } else {
                // The panel work is wrapped in a callback so it can run either straight away or
                // through confirmThen when an edit is still open.
                GridText.GridTextCallback afterEdit = new GridText.GridTextCallback() {
                    @Override
                    public void onConfirmed() {
                        showTabPanel(tab);
                        if (tab == 1) { // font list
                            setupTabClicks();
                        } else if (tab == 2) { // color list
                            loadColorList();
                        } else if (tab == 3) { // other controls
                            syncControlsWithText();
                        }
                    }

                    @Override
                    public Activity getHostActivity() {
                        return getActivity();
                    }
                };

                // An open edit goes through confirmThen first; otherwise the panel is shown at
                // once.
                if (text.isEditing()) {
                    text.confirmThen(afterEdit);
                } else {
                    afterEdit.onConfirmed();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Opening on tab 0 starts the text in editing mode as soon as the view exists.
        selectTab(0);
    }

    protected void initViews(View view) {
        // These casts assume the panel layout: panel 1 is itself the ListView, and panel 2 holds
        // the swatch row.
        fontList = (ListView) tabPanels[1];
        colorLayout = (LinearLayout) tabPanels[2].findViewById(R.id.item_list);
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlignmentButtonClick((ImageButton) v);
            }
        };

        // indexed by Layout.Alignment ordinal: NORMAL, OPPOSITE, CENTER
        alignButtons = new ImageButton[3];
        alignButtons[0] = (ImageButton) tabPanels[3].findViewById(R.id.text_align_left);
        alignButtons[1] = (ImageButton) tabPanels[3].findViewById(R.id.text_align_right);
        alignButtons[2] = (ImageButton) tabPanels[3].findViewById(R.id.text_align_center);

        for (ImageButton b : alignButtons) {
            b.setOnClickListener(btnListener);
        }

        // The sliders are looked up from the whole fragment view rather than from panel 3.
        shadowSlider = (SeekBar) getView().findViewById(R.id.text_shadow_slider);
        alphaSlider = (SeekBar) getView().findViewById(R.id.text_alpha_slider);
        shadowSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                GridText text = callback.getGridText();
                // fromUser filters out the setProgress calls in syncControlsWithText, so syncing
                // does not write the values back into the text. Progress maps to a fraction: 40
                // gives 0.4f.
                if (text != null && fromUser) {
                    text.setShadow(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                GridText text = callback.getGridText();
                // Same filtering as the shadow slider; a progress of 75 sets a content alpha of
                // 0.75f.
                if (text != null && fromUser) {
                    text.setContentAlpha(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void onAlignmentButtonClick(ImageButton b) {
        // Exactly one button ends up selected, the clicked one, even when there is no text to
        // change.
        for (ImageButton button : alignButtons) {
            button.setSelected(b == button);
        }

        GridText text = callback.getGridText();
        if (text != null) {
            // Ids, not array positions, pick the alignment, so the mapping holds whatever order
            // alignButtons uses.
            if (b.getId() == R.id.text_align_left) {
                text.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            } else if (b.getId() == R.id.text_align_center) {
                text.setAlignment(Layout.Alignment.ALIGN_CENTER);
            } else if (b.getId() == R.id.text_align_right) {
                text.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            }
        }
    }

    private void setupTabClicks() {
        // The flag is set before building, so the adapter and listener are created only on the
        // first visit to the font tab.
        if (!fontLoaded) {
            fontLoaded = true;
            showFontList();
        }
    }

    private void loadColorList() {
        GridText text = callback.getGridText();
        // If the text is null the flag stays false, so a later visit can still build the picker.
        if (!colorLoaded && text != null) {
            colorLoaded = true;
            buildColorPicker(colorLayout, ColorPalette.indexOfColor(context, text.getColor()));
        }
    }

    private void syncControlsWithText() {
        GridText text = callback.getGridText();
        if (text != null) {
            Layout.Alignment alignment = text.getTextInfo().alignment;
            // Relies on the ordinal order noted in initViews: ALIGN_OPPOSITE, ordinal 1, picks the
            // right-align button.
            ImageButton selected = alignButtons[alignment.ordinal()];
            for (ImageButton b : alignButtons) {
                b.setSelected(b == selected);
            }

            // The cast truncates, so an alpha of 0.555f sets progress 55.
            alphaSlider.setProgress((int) (text.getContentAlpha() * 100));
            shadowSlider.setProgress((int) (text.getShadow() * 100));
        }
    }

    private void showFontList() {
        fontList.setVisibility(View.VISIBLE);
        final FontAdapter adapter = new FontAdapter(context);
        fontList.setAdapter(adapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag, not the click position, identifies the typeface in the adapter.
                Typeface typeface = adapter.getTypeface((Integer) view.getTag());
                GridText text = callback.getGridText();
                if (text != null) {
                    text.setFont(typeface);
                }
                // Highlighting happens even when there is no text to restyle.
                setSelectedFont(view);
            }
        });
    }

    private void setSelectedFont(View view) {
        // Resets the previously highlighted row to the normal font color before the new row is
        // highlighted; passing null just clears the highlight.
        if (selectedFontView != null) {
            TextView textView = (TextView) selectedFontView.findViewById(R.id.text_font);
            textView.setTextColor(ColorPalette.resolveColor(context, R.color.text_font_color));
        }

        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.text_font);
            textView.setTextColor(ColorPalette.resolveColor(context, R.color.mt_font_color));
        }

        selectedFontView = view;
    }

    private void updateColorMargins(final LinearLayout layout, View selected) {
        for (int i = 0; i < layout.getChildCount(); ++i) {
            View v = layout.getChildAt(i);
            // The clicked swatch gets a top margin computed from 0, and every other swatch gets
            // one computed from 7, so the chosen color stands apart from the rest.
            int dp = v == selected ? 0 : 7;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.topMargin = (int) com.bumptech.glide.e_2.l(context, dp);
        }

        // Changing the LayoutParams fields in place does not trigger a layout by itself, hence the
        // explicit request.
        layout.requestLayout();
    }

    private void buildColorPicker(final LinearLayout layout, int selectedColor) {
        int[] colors = ColorPalette.colors;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateColorMargins(layout, v);
                // The tag holds the resolved color value set in buildColorPicker, not the palette
                // entry.
                int color = (Integer) v.getTag();
                GridText text = callback.getGridText();
                if (text != null) {
                    text.setColor(color);
                }
            }
        };

        for (int i = 0; i < colors.length; ++i) {
            // Inflating with a parent attaches the new view. Child i is taken as the swatch just
            // added for colors[i], which holds only while the row had no children before the loop.
            inflater.inflate(R.layout.color_picker_item, layout);
            View v = layout.getChildAt(i);
            int c = ColorPalette.resolveColor(context, colors[i]);
            v.setTag(c);
            v.setBackgroundColor(c);
            v.setOnClickListener(listener);

            // selectedColor is the palette index from ColorPalette.indexOfColor. A value matching
            // no index leaves every swatch with its inflated margin.
            if (selectedColor == i) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.topMargin = 0;
            }
        }

        inflater.inflate(R.layout.color_picker_item, layout);
    }
}
