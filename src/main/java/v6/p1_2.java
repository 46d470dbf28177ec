package v6;

import androidx.media3.exoplayer.source.MediaSource;

import com.calvotor.daguerre.activity.VideoEditActivity;

import java.util.List;

/**
 * Restored clips are ready: they join the playlist, the saved position is sought and assets
 * picked meanwhile are added.
 */
public final class p1_2 implements Runnable {
    public final VideoEditActivity a;
    public final int b;
    public final long c;
    public final z7.q0_2 d;

    public p1_2(VideoEditActivity activity, int index, long offsetMs, z7.q0_2 ready) {
        a = activity;
        b = index;
        c = offsetMs;
        d = ready;
    }

    @Override
    public final void run() {
        new androidx.emoji2.text.l(a, 20, (MediaSource[]) d.a, (List) d.b).run();
        a.awaitingAssets = false;
        a.seekTo(b, 0, 0, c);
        if (a.pendingAssets != null) {
            a.addAssets(a.pendingAssets);
            a.pendingAssets = null;
        }
    }
}
