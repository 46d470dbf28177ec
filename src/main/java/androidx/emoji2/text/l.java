package androidx.emoji2.text;

import androidx.lifecycle.Lifecycle;
import androidx.media3.exoplayer.source.MediaSource;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

import app.event.task.DispatchRunnable;

import java.util.List;

import v6.w1_2;

/**
 * Runs on the UI thread; b chooses the job.
 * Case 16: the loaded MusicSource (d) is handed to the music screen (c).
 * Case 17: the loaded picture (d) of a share job (a) is shared.
 * Case 20: picked clips are loaded and join the editor's playlist.
 */
public final class l implements Runnable {
    public final Object a;
    public final int b;
    public final Object c;
    public final Object d;

    public l(Object target, int kind, Object first, Object second) {
        a = target;
        b = kind;
        c = first;
        d = second;
    }

    @Override
    public final void run() {
        switch (b) {
            case 16:
                new DispatchRunnable(c, d, 15).run();
                break;
            case 17:
                new DispatchRunnable(a, d, 18).run();
                break;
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
            default:
                break;
        }
    }
}
