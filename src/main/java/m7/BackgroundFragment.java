/*
 * Builds the four panels of the background menu and sends each pick to the host through its
 * BackgroundCallback methods. The panels are a blur bar, one swatch per gradient pair and per
 * colour in ColorPalette, and a horizontal list of patterns. The background shown when the menu
 * opened is saved first. It seeds the blur bar and the starting tab, and a cancelled close hands
 * it back to the video view.
 */
package m7;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.binding.BlurMenuBinding;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.frame.ColorPalette;
import com.calvotor.style.daguerre.frame.GradientFactory;

import java.io.IOException;

/**
 * Background menu of the video editor (frame_fragment with a pattern tab): blur level, gradient,
 * solid colour and pattern of the canvas around the clip. Confirm keeps it; back puts back the
 * background the menu opened with.
 */
public final class BackgroundFragment extends TabFragment<VideoEditActivity> {
    /**
     * Captured each time the view is created; onMenuClosed reads it to undo changes made while the
     * menu was open.
     */
    public p7.VideoBackground openBackground;

    @Override
    protected int getLayoutResId() {
        return R.layout.frame_fragment;
    }

    @Override
    protected int[] getPanelIds() {
        return new int[]{R.id.blur_panel, R.id.gradient_panel, R.id.color_panel, R.id.patten_panel};
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // the frame menu's tabs and a fourth for patterns
        BlurMenuBinding binding = DataBindingUtil.getBinding(view);
        // The tab bar takes the video menu's labels, with the bindings applied at once, before the
        // base class's onViewCreated runs.
        binding.menuTabBar.setTypedArray(getResources().obtainTypedArray(R.array.video_bg_menu_tabs));
        binding.menuTabBar.executePendingBindings();
        super.onViewCreated(view, savedInstanceState);
        openBackground = callback.videoView.getVideoBg();
        m7.BackgroundCallback host = callback;
        SeekBar blurBar = view.findViewById(R.id.frame_blur_seekbar);
        blurBar.setMax(30);
        // The bar starts at b only when a is 2, which the tab table below maps to the blur panel;
        // any other background shows 0.
        blurBar.setProgress(openBackground.a == 2 ? openBackground.b : 0);
        blurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user moves reach H, so the setProgress above, and any later
                    // programmatic change, sends nothing back.
                    host.H(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        LinearLayout gradients = tabPanels[1].findViewById(R.id.item_list);
        for (int[] pair : ColorPalette.gradients) {
            int start = ColorPalette.resolveColor(context, pair[0]);
            int end = ColorPalette.resolveColor(context, pair[1]);
            View item = inflater.inflate(R.layout.color_picker_item, gradients, false);
            ViewCompat.setBackground(item, GradientFactory.createGradient(start, end));
            // start and end are fresh locals on each pass, so every swatch sends its own pair.
            item.setOnClickListener(v -> host.F(start, end));
            gradients.addView(item);
        }
        LinearLayout colors = tabPanels[2].findViewById(R.id.item_list);
        for (int colorRes : ColorPalette.colors) {
            int color = ColorPalette.resolveColor(context, colorRes);
            View item = inflater.inflate(R.layout.color_picker_item, colors, false);
            item.setBackgroundColor(color);
            item.setOnClickListener(v -> host.i(color));
            colors.addView(item);
        }
        // The pattern panel is itself the RecyclerView, filled by an adapter instead of being
        // inflated up front like the swatches.
        RecyclerView patterns = view.findViewById(R.id.patten_panel);
        patterns.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        patterns.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView item = new ImageView(parent.getContext());
                // This is 56 dp in pixels: at density 3 it is 168.
                int side = (int) (56 * parent.getResources().getDisplayMetrics().density);
                item.setLayoutParams(new RecyclerView.LayoutParams(side, side));
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The tag holds the position set in onBindViewHolder, so y0 receives the pattern's
                // index into BackgroundPattern.j.
                item.setOnClickListener(v -> host.y0((Integer) v.getTag()));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                BackgroundPattern pattern = BackgroundPattern.j(context)[position];
                holder.itemView.setTag(position);
                // It starts as null, so a failed load also clears any image left on a recycled
                // view.
                Bitmap preview = null;
                try {
                    // The preview comes from i when h is set, and otherwise from z7.l.c, given k's
                    // result and 96.
                    preview = pattern.h ? pattern.i(getResources()) : z7.l.c(pattern.k(context), 96);
                } catch (IOException | com.caverock.androidsvg.SVGParseException ex) {
                    // an unreadable pattern shows no preview
                }
                ((ImageView) holder.itemView).setImageBitmap(preview);
            }

            @Override
            public int getItemCount() {
                // The count and each bound item both come from BackgroundPattern.j, so positions
                // stay valid indices as long as it returns the same length.
                return BackgroundPattern.j(context).length;
            }
        });
        // the tab of the current background: colour, gradient, blur, pattern
        selectTab(new int[]{2, 1, 0, 3}[openBackground.a]);
    }

    @Override
    protected void onTabSelected(int index) {}

    @Override
    public void onMenuClosed(boolean canceled) {
        if (canceled) {
            p7.VideoBackground bg = openBackground;
            // Cancel puts the saved background back, passing its fields to g in the order d, a, b,
            // c; confirm keeps the current one.
            callback.videoView.g(bg.d, bg.a, bg.b, bg.c);
        }
        // This runs on confirm and cancel alike, after any restore.
        callback.closeMenu();
    }
}
