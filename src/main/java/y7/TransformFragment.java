/*
 * On creation, stores the host's ratio id (a0) and a matrix built from the current clip's
 * rotateMatrix. It then wires each control to a host call: ratio views to v, flips to A0, quarter
 * turns to m0, the scale bar to f and the rotate bar to p0. The rotate bar always starts at its
 * middle, so it shows the turn made since the menu opened, not the clip's angle. On close, a
 * cancel first runs restore, and E0 is called in both cases.
 */
package y7;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.editor.binding.TransformBinding;
import common.AspectRatios;
import transform.AffineMatrix;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.widget.DualWaySeekBar;

/**
 * Canvas menu of the video editor: the canvas ratio, and flip, quarter turns, scale and free
 * rotation of the current clip. Confirm keeps the changes; cancel (back) restores the ratio and
 * the clip's transform it opened with.
 */
public final class TransformFragment extends TabFragment<VideoEditActivity> {
    // scale bar: 0..100 is 0.5x..2.5x; rotate bar: 0..90 is -45..45 degrees
    public static final float MIN_SCALE = 0.5F;
    public static final float MAX_SCALE = 2.5F;
    /**
     * Ratio id and transform as the menu opened; restore puts them back on cancel.
     */
    public int savedRatioId;
    public AffineMatrix savedMatrix;
    /**
     * Rotate-bar position at the last applied change, so each move applies only the difference.
     */
    public int rotateProgress;

    @Override
    protected int getLayoutResId() {
        return R.layout.transform_fragment;
    }

    @Override
    protected int[] getPanelIds() {
        return new int[]{R.id.ratio_panel, R.id.flip_panel, R.id.rotate90_panel, R.id.scale_panel, R.id.rotate_panel};
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        ((TransformBinding) binding).setTypedArray(getResources().obtainTypedArray(R.array.transform_menu_tabs));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CanvasCallback host = callback;
        savedRatioId = host.a0();
        savedMatrix = new AffineMatrix(callback.getCurrentTag().rotateMatrix);
        // Index 0 of viewIds gets neither a listener nor a selection mark; this loop and the one
        // in updateRatios both start at 1.
        for (int i = 1; i < AspectRatios.viewIds.length; i++) {
            int ratioId = AspectRatios.viewIds[i];
            view.findViewById(ratioId).setOnClickListener(v -> {
                host.v(ratioId);
                // The marks are redrawn after each pick because the host's ratio has just changed.
                updateRatios();
            });
        }
        view.findViewById(R.id.flip_h).setOnClickListener(v -> host.A0(false));
        view.findViewById(R.id.flip_v).setOnClickListener(v -> host.A0(true));
        view.findViewById(R.id.rotate90_ccw).setOnClickListener(v -> host.m0(true));
        view.findViewById(R.id.rotate90_cw).setOnClickListener(v -> host.m0(false));
        DualWaySeekBar scaleBar = view.findViewById(R.id.scale_seekbar);
        scaleBar.setMax(100);
        // A current scale of 1.0 gives (1.0 - 0.5) / 2.0 * 100 = 25.
        scaleBar.setProgress(Math.round((host.C() - MIN_SCALE) / (MAX_SCALE - MIN_SCALE) * 100F));
        scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 50 gives 0.5 + 2.0 * 50 / 100 = 1.5.
                    host.f(MIN_SCALE + (MAX_SCALE - MIN_SCALE) * progress / 100F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        DualWaySeekBar rotateBar = view.findViewById(R.id.rotate_seekbar);
        rotateBar.setMax(90);
        rotateBar.setOrigin(45);
        rotateProgress = 45;
        rotateBar.setProgress(rotateProgress);
        rotateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving from 45 to 55 turns the clip by 45 - 55 = -10 degrees, about -0.175
                // radians; the sign is old position minus new.
                if (fromUser) {
                    // the host turns by the change since the last position, in radians
                    host.p0((float) Math.toRadians(rotateProgress - progress));
                    rotateProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        updateRatios();
        selectTab(0);
    }

    @Override
    protected void onTabSelected(int index) {}

    // marks the canvas's current ratio
    public final void updateRatios() {
        View root = getView();
        for (int i = 1; i < AspectRatios.viewIds.length; i++) {
            // A view is marked only when its id equals the host's current ratio id, so only the
            // active ratio's view, if it is listed, shows as selected.
            root.findViewById(AspectRatios.viewIds[i]).setSelected(AspectRatios.viewIds[i] == callback.a0());
        }
    }

    @Override
    public void onMenuClosed(boolean canceled) {
        if (canceled) {
            restore();
        }
        callback.E0();
    }

    // puts back the ratio and the clip's transform the menu opened with
    public final void restore() {
        // The ratio is set again only when it changed, which spares a redundant host call.
        if (callback.a0() != savedRatioId) {
            callback.v(savedRatioId);
        }
        SourceTag tag = callback.getCurrentTag();
        // The six fields are written into the clip's existing matrix object instead of replacing
        // it, so anything holding that object sees the restored values.
        AffineMatrix matrix = tag.rotateMatrix;
        matrix.a = savedMatrix.a;
        matrix.b = savedMatrix.b;
        matrix.c = savedMatrix.c;
        matrix.d = savedMatrix.d;
        matrix.e = savedMatrix.e;
        matrix.f = savedMatrix.f;
        // a turn by nothing sets the clip's orientation again
        callback.videoView.setTransform(tag.rotate(0F));
    }
}
