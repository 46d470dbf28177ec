package a2;

import androidx.media3.exoplayer.ExoPlayer;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

/**
 * Moves the editor's playhead with the player while it plays.
 */
public final class m0_2 implements Runnable {
    public final VideoEditActivity a;
    public final long d = -1L;
    // the last player position read, -1 after a reset
    public long f = -1L;

    public m0_2(VideoEditActivity activity) {
        a = activity;
    }

    @Override
    public final void run() {
        ExoPlayer player = a.primaryPlayer;
        if (player == null || a.mainPlaylist == null || a.seekRequest != -1L || !player.isPlaying()) {
            return;
        }
        SourceTag tag = a.getTagAt(player.getCurrentMediaItemIndex());
        a.currentTag = tag;
        f = player.getCurrentPosition();
        a.playheadMs = tag.getOffsetMillis() + f;
        a.updateProgress();
        a.handler.postDelayed(this, 40L);
    }
}
