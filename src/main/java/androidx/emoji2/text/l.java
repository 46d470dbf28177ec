package androidx.emoji2.text;

import androidx.lifecycle.Lifecycle;
import androidx.media3.exoplayer.source.MediaSource;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

import java.util.List;

import v6.w1_2;

/**
 * UI steps of background jobs. Case 20: picked clips are loaded and join the editor's playlist.
 */
public final class l implements Runnable {
    public final Object a;
    public final int b;
    public final Object c;
    public final Object d;

    public l(Object target, int kind, Object arg, Object extra) {
        a = target;
        b = kind;
        c = arg;
        d = extra;
    }

    @Override
    public final void run() {
        switch (b) {
            case 20: {
                VideoEditActivity activity = (VideoEditActivity) a;
                List tags = (List) d;
                long durationMs = 0L;
                for (Object tag : tags) {
                    durationMs += ((SourceTag) tag).timeRange.length();
                }
                boolean first = activity.mainPlaylist == null;
                activity.appendClips((MediaSource[]) c, tags, durationMs);
                if (first) {
                    // the first clips start the player and get their strips here; later ones when the
                    // playlist reports them added
                    if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        activity.initPlayers(null);
                    }
                    new w1_2(activity, tags, 0).start();
                }
                break;
            }
        }
    }
}
