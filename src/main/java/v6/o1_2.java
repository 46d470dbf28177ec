package v6;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Seeks queued by the video editor: 0 resumes a saved position, 1 re-issues a thumbnail seek,
 * 2 seeks to the next thumbnail.
 */
public final class o1_2 implements Runnable {
    public final VideoEditActivity a;
    public final long b;
    public final int c;

    public o1_2(VideoEditActivity activity, long request, int kind) {
        a = activity;
        b = request;
        c = kind;
    }

    @Override
    public final void run() {
        if (c == 0) {
            a.seekInternal(b);
            return;
        }
        if (c == 2) {
            a.thumbTasks.add(x1_2.grabFrame(a));
        }
        a.requestThumbSeek(b);
    }
}
