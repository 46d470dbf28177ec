/*
 * The host's dragRange holds the kept start and end in milliseconds. Dragging a thumb turns the
 * touch into a fraction of the range view's width, and moveThumb scales it by the duration from
 * the arguments and writes one end. updateRange then redraws thumbs, cover and time labels from
 * dragRange. Layout changes of the range view redraw them too, since every position scales with
 * its width. Closing hands the cancel flag to applyTagEdit.
 */
package y7;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;
import com.calvotor.style.daguerre.widget.RangeCoverView;

import app.display.LocaleUtils;

/**
 * Trim menu of the video editor: the clip's thumbnails with the kept range between two thumbs;
 * confirm applies the range, cancel drops it.
 */
public final class TrimFragment extends MenuFragment<VideoEditActivity> {
    // the shortest range a clip may be trimmed to
    public static final long MIN_LENGTH_MS = 500L;
    public View rangeView;
    public View leftThumb;
    public View rightThumb;

    @Override
    protected int getLayoutResId() {
        return R.layout.trim_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rangeView = view.findViewById(R.id.trim_range_view);
        leftThumb = view.findViewById(R.id.range_left_thumb);
        rightThumb = view.findViewById(R.id.range_right_thumb);
        View.OnTouchListener drag = (thumb, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Adding the thumb's own x puts the touch in the parent's coordinates, so the
                // fraction is measured across the range view.
                float x = thumb.getX() + event.getX();
                moveThumb(thumb == leftThumb, x / rangeView.getWidth(), event.getActionMasked() == MotionEvent.ACTION_UP);
            }
            // Every event is consumed, including the first down, so the rest of the gesture keeps
            // coming to the thumb.
            return true;
        };
        leftThumb.setOnTouchListener(drag);
        rightThumb.setOnTouchListener(drag);
        rangeView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateRange());
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.applyTagEdit(canceled);
    }

    public final long getDuration() {
        return getArguments().getLong("duration");
    }

    /**
     * Moves one end of the kept range to the fraction of the clip, keeping the range at least
     * MIN_LENGTH_MS long; a released thumb shows the frame at the new start.
     */
    public final void moveThumb(boolean start, float fraction, boolean released) {
        long duration = getDuration();
        // Clamped to the clip: with duration 10000, fraction 0.42 gives 4200 and 1.3 gives 10000.
        long ms = Math.round(Math.max(0F, Math.min(1F, fraction)) * (double) duration);
        if (start) {
            // With end at 5000, a start of 4200 stays, but 4800 is capped to 4500 to keep the 500
            // ms minimum.
            callback.dragRange.start = Math.min(ms, callback.dragRange.end - MIN_LENGTH_MS);
        } else {
            callback.dragRange.end = Math.max(ms, callback.dragRange.start + MIN_LENGTH_MS);
        }
        updateRange();
        if (released) {
            callback.seekTo(0, 0, 0, callback.dragRange.start);
        }
    }

    // places the thumbs, the cover and the labels at the kept range
    public final void updateRange() {
        View root = getView();
        if (root == null) return;
        double duration = getDuration();
        float width = rangeView.getWidth();
        // Width 1000, duration 10000 and range 2000..7000 give left 200 and right 700.
        float left = (float) (callback.dragRange.start / duration * width);
        float right = (float) (callback.dragRange.end / duration * width);
        leftThumb.setTranslationX(left);
        // The right thumb's untranslated place stands for the clip's end, so in that example it
        // moves by 700 - 1000 = -300.
        rightThumb.setTranslationX(right - width);
        RangeCoverView cover = root.findViewById(R.id.trim_range_cover);
        // The cover spans the kept part at full height and is then redrawn.
        cover.bounds.set(left, 0F, right, cover.getHeight());
        cover.invalidate();
        ((TextView) root.findViewById(R.id.trim_left_ts)).setText(LocaleUtils.formatTime(callback.dragRange.start, true));
        ((TextView) root.findViewById(R.id.trim_right_ts)).setText(LocaleUtils.formatTime(callback.dragRange.end, true));
        ((TextView) root.findViewById(R.id.trim_duration_ts)).setText(
                LocaleUtils.formatTime(callback.dragRange.end - callback.dragRange.start, true));
    }

    // fills the strip with the clip's thumbnails
    public final void setThumbnails(Bitmap[] bitmaps) {
        View root = getView();
        if (root == null) return;
        LinearLayout list = root.findViewById(R.id.thumb_list_view);
        // Old thumbnails are cleared, so a repeated call replaces the strip instead of appending
        // to it.
        list.removeAllViews();
        for (Bitmap bitmap : bitmaps) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(bitmap);
            // Zero width with weight 1 splits the strip evenly: ten bitmaps get a tenth each.
            list.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
