package v6;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

import java.io.IOException;

/**
 * Follows the editor's player: issues its seeks, keeps the id of the last one and reports a seek
 * as finished when the player is ready again; tracks the current clip.
 */
public final class x1_2 implements Player.Listener {
    public final VideoEditActivity a;
    // id of the last seek handed to the player; -1 when none is outstanding
    public int b = -1;

    public x1_2(VideoEditActivity activity) {
        a = activity;
    }

    public final void seekTo(ExoPlayer player, int index, int requestId, long offsetMs) {
        b = requestId;
        player.seekTo(index, offsetMs);
    }

    public final String currentKey(ExoPlayer player) {
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        String key = item == null || item.localConfiguration == null ? null : item.localConfiguration.customCacheKey;
        return key == null ? "" : key;
    }

    /**
     * Ready (or ended) after a seek finishes that seek. Once ready the player also knows its
     * current clip, which the editor hears as it hears a video size.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state != Player.STATE_READY && state != Player.STATE_ENDED) {
            return;
        }
        int requestId = b;
        if (requestId != -1) {
            b = -1;
            if (VideoEditActivity.isSegmentMatch(requestId, a.seekRequest)
                    || VideoEditActivity.isSegmentMatch(requestId, a.thumbSeekRequest)) {
                new l1_2(a, 0).run();
            }
        }
        if (state == Player.STATE_READY && a.primaryPlayer != null) {
            a.onVideoSizeChanged(a.primaryPlayer.getVideoSize());
        }
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Object tag = mediaItem == null || mediaItem.localConfiguration == null ? null : mediaItem.localConfiguration.tag;
        if (tag instanceof SourceTag) {
            a.currentTag = (SourceTag) tag;
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            a.handler.post((Runnable) a.backHelper.c);
        }
    }

    /**
     * The frame of the thumbnail clip at the player's position, or null when none can be read.
     */
    public static Bitmap grabFrame(VideoEditActivity activity) {
        SourceTag tag = activity.thumbTag;
        long positionMs = tag.timeRange.start + activity.primaryPlayer.getCurrentPosition();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(activity, tag.uri);
            Bitmap frame = retriever.getFrameAtTime(positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) return null;
            return Bitmap.createScaledBitmap(frame, (int) activity.thumbSize.width, (int) activity.thumbSize.height, false);
        } catch (RuntimeException ex) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
