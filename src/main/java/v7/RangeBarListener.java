package v7;

import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * The start and end bars of one row of a timed-layer list (layers, effects): the start stays before the
 * end, and each move reports the row's range, as fractions of the video, to the editor.
 */
public final class RangeBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Fragment menu;
    private final VideoEditActivity editor;
    private final RecyclerView.ViewHolder holder;
    private final SeekBar start;
    private final SeekBar end;

    public RangeBarListener(Fragment menu, VideoEditActivity editor, RecyclerView.ViewHolder holder, SeekBar start, SeekBar end) {
        this.menu = menu;
        this.editor = editor;
        this.holder = holder;
        this.start = start;
        this.end = end;
        start.setOnSeekBarChangeListener(this);
        end.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        if (seekBar == start && progress >= end.getProgress()) {
            start.setProgress(end.getProgress() - 1);
        } else if (seekBar == end && progress <= start.getProgress()) {
            end.setProgress(start.getProgress() + 1);
        }
        editor.onRangeChanged(menu, holder.getBindingAdapterPosition(), true,
                start.getProgress() / 1000F, end.getProgress() / 1000F);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
