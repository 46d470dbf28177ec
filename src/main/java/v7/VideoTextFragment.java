/*
 * Fills the tab panels in the order getPanelIds gives them: index 1 holds the font list and index
 * 2 the colour row. The alignment buttons and the two sliders are found in the whole view. Every
 * control asks the host for its current text layer through l() when the event comes and does
 * nothing when there is none. It therefore works on whichever layer the host is editing. Closing,
 * confirmed or cancelled, calls z().
 */
package v7;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.widget.GridText;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.frame.ColorPalette;
import com.calvotor.style.daguerre.model.FontItem;

/**
 * Text menu of the video editor, over the text layer being edited (l()): typing, font, colour,
 * and alignment with shadow and opacity. Confirm ends the edit (z()).
 */
public final class VideoTextFragment extends TabFragment<VideoEditActivity> {
    // the fonts offered: default, bold, monospace and serif
    public static final FontItem[] fonts = {new FontItem("Default", "", 0), new FontItem("Bold", "", 1),
            new FontItem("Mono", "", 2), new FontItem("serif", "0", 5)};

    @Override
    protected int getLayoutResId() {
        return R.layout.text_fragment;
    }

    @Override
    protected int[] getPanelIds() {
        return new int[]{R.id.input_panel, R.id.font_panel, R.id.color_panel, R.id.other_panel};
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoTextCallback host = callback;
        ListView fontList = (ListView) tabPanels[1];
        // Names are copied in the same order as fonts, so a clicked list position indexes fonts
        // directly.
        String[] names = new String[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            names[i] = fonts[i].name;
        }
        fontList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        fontList.setOnItemClickListener((parent, item, position, id) -> {
            GridText text = host.l();
            if (text != null) text.setFont(fonts[position]);
        });
        LinearLayout colors = tabPanels[2].findViewById(R.id.item_list);
        for (int colorRes : ColorPalette.colors) {
            // Each palette entry is resolved once here and captured by its own click listener.
            int color = ColorPalette.resolveColor(context, colorRes);
            View item = inflater.inflate(R.layout.color_picker_item, colors, false);
            item.setBackgroundColor(color);
            item.setOnClickListener(v -> {
                GridText text = host.l();
                if (text != null) text.setColor(color);
            });
            colors.addView(item);
        }
        View.OnClickListener align = v -> {
            GridText text = host.l();
            if (text == null) return;
            // Ids other than centre and right, so the left button, fall to ALIGN_NORMAL; the right
            // button maps to ALIGN_OPPOSITE.
            text.setAlignment(v.getId() == R.id.text_align_center ? Layout.Alignment.ALIGN_CENTER
                    : v.getId() == R.id.text_align_right ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL);
        };
        view.findViewById(R.id.text_align_left).setOnClickListener(align);
        view.findViewById(R.id.text_align_center).setOnClickListener(align);
        view.findViewById(R.id.text_align_right).setOnClickListener(align);
        ((SeekBar) view.findViewById(R.id.text_shadow_slider)).setOnSeekBarChangeListener(new Slider(false));
        ((SeekBar) view.findViewById(R.id.text_alpha_slider)).setOnSeekBarChangeListener(new Slider(true));
        // Opens on the input tab, after all listeners are set.
        selectTab(0);
    }

    @Override
    protected void onTabSelected(int index) {
        GridText text = callback.l();
        if (text == null) return;
        // typing only on the input tab
        if (index == 0) {
            // Editing is switched only when its state differs, so selecting a tab twice changes
            // nothing.
            if (!text.isEditing()) text.setEditing(true);
        } else if (text.isEditing()) {
            text.setEditing(false);
        }
    }

    // shadow (0-100 is a 0-25 px radius) or opacity (0-100 %) of the text
    public final class Slider implements SeekBar.OnSeekBarChangeListener {
        /**
         * True for the opacity bar, false for the shadow bar.
         */
        public final boolean alpha;

        public Slider(boolean alpha) {
            this.alpha = alpha;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            GridText text = callback.l();
            // Changes made in code rather than by touch are ignored, so setting a bar's position
            // does not write back to the text.
            if (text == null || !fromUser) return;
            if (alpha) {
                // Opacity is stored on the text info and applied to the edit box, so the two stay
                // in step; progress 40 gives 0.4.
                text.getTextInfo().alpha = progress / 100F;
                text.getEditText().setAlpha(progress / 100F);
            } else {
                // Progress 100 gives a 25 px radius, and progress 10 gives 2.5.
                text.setShadow(progress / 4F);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.z();
    }
}
