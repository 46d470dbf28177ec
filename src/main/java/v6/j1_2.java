package v6;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

/**
 * The clips are back in the playlist after a trim or split: renews the changed strips and seeks
 * to the clip.
 */
public final class j1_2 implements Runnable {
    public final VideoEditActivity a;
    public final boolean b;
    public final SourceTag c;
    public final int d;

    public j1_2(VideoEditActivity activity, boolean changed, SourceTag tag, int clipIndex) {
        a = activity;
        b = changed;
        c = tag;
        d = clipIndex;
    }

    @Override
    public final void run() {
        a.recalcClipTimes();
        if (b) {
            // the strips are made again from the clips' thumbnails, since ranges changed
            a.progressClipList.removeAllViews();
            for (int i = 0; i < a.mainPlaylist.getSize(); i++) {
                SourceTag tag = a.getTagAt(i);
                if (tag.thumbs != null) {
                    a.progressClipList.addView(tag.createThumbnailView(a, w1_2.STEP_MS, a.progressItemWidth));
                }
            }
        }
        a.seekTo(Math.min(d, a.mainPlaylist.getSize() - 1), 0, 0, 0L);
        a.setControlsVisible(true);
    }
}
