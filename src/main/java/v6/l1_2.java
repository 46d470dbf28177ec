/*
 * Handles the editor's posted events by kind; kind 1 and any unlisted kind do nothing. Case 0 is
 * the core of the seek chain: a pending thumbnail seek comes first, then the queued seek request,
 * and then any seek that was asked for while it ran.
 */
package v6;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

/**
 * Runnable cases of the video editor: 0 a seek has finished, 2 loads the ads, 3 a clip has
 * moved.
 */
public final class l1_2 implements Runnable {
    public final VideoEditActivity a;
    public final int b;

    public l1_2(VideoEditActivity activity, int kind) {
        a = activity;
        b = kind;
    }

    @Override
    public final void run() {
        VideoEditActivity activity = a;
        switch (b) {
            case 0: {
                // Once the players have been released, a finished seek has nothing to update.
                if (activity.primaryPlayer == null) return;
                long thumbRequest = activity.thumbSeekRequest;
                // Thumbnail seeks take precedence, so the normal seek request waits while one is
                // pending.
                if (thumbRequest != -1L) {
                    // the next queued task takes the frame and seeks on
                    activity.thumbSeekRequest = -1L;
                    Runnable next = (Runnable) activity.thumbQueue.poll();
                    if (next != null) {
                        next.run();
                    }
                    return;
                }
                long request = activity.seekRequest;
                if (request == -1L) return;
                activity.seekRequest = -1L;
                activity.seekStallCount = 0;
                // The request packs the clip index in its top 8 bits and the position inside the
                // clip, in ms, in its low 32 bits. For example, index 2 at 1500 ms sets the
                // playhead to clip 2's offset plus 1500.
                SourceTag tag = activity.getTagAt((int) (request >>> 56));
                activity.currentTag = tag;
                activity.playheadMs = tag.getOffsetMillis() + (request & 0xffffffffL);
                activity.updateProgress();
                VideoEditActivity.applySeekAction(activity, request);
                long pending = activity.pendingSeekRequest;
                // A seek asked for while this one was running is started now, which continues the
                // chain.
                if (pending != -1L) {
                    activity.pendingSeekRequest = -1L;
                    activity.seekInternal(pending);
                }
                return;
            }
            case 2:
                activity.adView.loadAd(util.AdManager.newRequest());
                return;
            case 3: {
                activity.recalcClipTimes();
                SourceTag tag = activity.selectedTag;
                if (tag != null) {
                    for (int i = 0; i < activity.progressClipList.getChildCount(); i++) {
                        // Only the strip whose position equals the selected clip's index is marked
                        // selected.
                        activity.progressClipList.getChildAt(i).setSelected(i == tag.mode);
                    }
                    activity.seekTo(tag.mode, 0, 0, 0L);
                }
                return;
            }
            default:
        }
    }
}
