package v6;

import android.graphics.Bitmap;
import android.view.View;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.style.daguerre.math.CGSize;

import editor.PreviewTarget;

import java.util.ArrayDeque;
import java.util.Collection;

/**
 * Takes the thumbnails of clips one after another: kind 0 puts each clip's strip on the
 * timeline, kind 1 hands them to the trim menu.
 */
public final class w1_2 implements PreviewTarget {
    // one thumbnail per second of the clip
    public static final long STEP_MS = 1000L;
    public final VideoEditActivity a;
    public final ArrayDeque<SourceTag> b = new ArrayDeque<>();
    public final int c;

    public w1_2(VideoEditActivity activity, Collection<SourceTag> tags, int kind) {
        a = activity;
        b.addAll(tags);
        c = kind;
    }

    public final void start() {
        SourceTag tag = b.peek();
        if (tag == null) {
            // the thumbnail seeks moved the player; it goes back to the playhead
            a.hideLoading();
            if (c == 0) {
                a.seekToTimeMs(2, 0, a.getPlayheadMs());
            }
            return;
        }
        int count = (int) Math.ceil((double) tag.getDuration() / STEP_MS);
        a.generateThumbnails(tag, STEP_MS, Math.max(count, 1), new CGSize(a.progressItemSize), c == 1, this);
    }

    @Override
    public final void onPreviewReady(Bitmap[] bitmaps) {
        SourceTag tag = b.poll();
        tag.thumbs = bitmaps;
        if (c == 1) {
            if (a.currentMenu instanceof y7.TrimFragment) {
                ((y7.TrimFragment) a.currentMenu).setThumbnails(bitmaps);
            }
            a.seekTo(0, 2, 0, tag.timeRange.start);
            return;
        }
        View strip = tag.createThumbnailView(a, STEP_MS, a.progressItemWidth);
        int index = tag.mode;
        if (index < a.progressClipList.getChildCount()) {
            a.progressClipList.removeViewAt(index);
        }
        a.progressClipList.addView(strip, Math.min(index, a.progressClipList.getChildCount()));
        a.pendingClips.remove(tag);
        a.handler.post(this::start);
    }
}
