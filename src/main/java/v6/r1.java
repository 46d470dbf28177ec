package v6;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * A clip has left the playlist: drops its strip and renumbers the rest.
 */
public final class r1 implements Runnable {
    public final VideoEditActivity a;
    public final int b;
    public final boolean c;

    public r1(VideoEditActivity activity, int index, boolean beforeCurrent) {
        a = activity;
        b = index;
        c = beforeCurrent;
    }

    @Override
    public final void run() {
        if (b < a.progressClipList.getChildCount()) {
            a.progressClipList.removeViewAt(b);
        }
        a.recalcClipTimes();
        if (a.mainPlaylist.getSize() == 0) {
            a.finish();
            return;
        }
        // a clip removed before the current one moves the current clip's index down
        if (a.currentTag != null && (c || a.currentTag.mode >= a.mainPlaylist.getSize())) {
            a.currentTag = a.getTagAt(Math.min(a.mainPlaylist.getSize() - 1, Math.max(0, a.currentTag.mode)));
        }
        a.updateProgress();
    }
}
