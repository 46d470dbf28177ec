package androidx.emoji2.text;

import androidx.lifecycle.Lifecycle;
import androidx.media3.exoplayer.source.MediaSource;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

import java.util.List;

import v6.w1_2;

/**
 * Case 20: picked clips are loaded and join the editor's playlist.
 */
public final class l implements Runnable {
    public final VideoEditActivity a;
    public final int b;
    public final MediaSource[] c;
    public final List d;

    public l(VideoEditActivity activity, int kind, MediaSource[] items, List tags) {
        a = activity;
        b = kind;
        c = items;
        d = tags;
    }

    @Override
    public final void run() {
        long durationMs = 0L;
        for (Object tag : d) {
            durationMs += ((SourceTag) tag).timeRange.length();
        }
        boolean first = a.mainPlaylist == null;
        a.appendClips(c, d, durationMs);
        if (first) {
            // the first clips start the player and get their strips here; later ones when the
            // playlist reports them added
            if (a.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                a.initPlayers(null);
            }
            new w1_2(a, d, 0).start();
        }
    }
}
