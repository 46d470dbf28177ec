/*
 * Maps each click in the video editor to one of seventeen actions, chosen by the kind given at
 * construction; any other kind does nothing. Every action works on the editor activity's fields
 * and methods. Split and delete change mainPlaylist, either under its lock or through a seek whose
 * action finishes the job. Most menu actions first record the tap with trackMenuTap and pause
 * playback before they open a menu or another screen. Save releases the players and hands the
 * clips and music to ExportManager.
 */
package v6;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import app.display.AppUtils;
import app.event.task.DispatchRunnable;
import app.export.ExportManager;
import f7.ExportException;
import common.AspectRatios;
import storage.FileStorage;

import com.calvotor.daguerre.activity.MusicActivity;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.activity.MainActivity;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;

import java.util.UUID;

/**
 * Click cases of the video editor's views.
 */
public final class k1_2 implements View.OnClickListener {
    public final VideoEditActivity a;
    public final int b;

    public k1_2(VideoEditActivity activity, int kind) {
        a = activity;
        b = kind;
    }

    @Override
    public final void onClick(View v) {
        VideoEditActivity activity = a;
        switch (b) {
            case 0: {
                // split the selected clip at the playhead
                activity.trackMenuTap(v.getId());
                SourceTag tag = activity.selectedTag;
                if (tag == null) return;
                // This is the playhead's position inside the selected clip, measured from the
                // clip's start on the timeline.
                long splitMs = activity.getPlayheadMs() - tag.getOffsetMillis();
                // A split is made only in the clip under the playhead, and only strictly inside
                // it. For a clip 5000 ms long, splits at 0 ms or 5000 ms are refused.
                if (tag != activity.currentTag || splitMs <= 0L || splitMs >= tag.timeRange.length()) return;
                activity.hasUnsavedChanges = true;
                activity.setPlaying(false);
                // The new tag is placed at the next playlist index, since tag.mode is used as the
                // clip's index in mainPlaylist.
                SourceTag second = new SourceTag(tag, tag.mode + 1, null);
                second.cachedSource = activity.getMediaSourceFactory().createMediaSource(new MediaItem.Builder()
                        .setUri(second.getPlayUri()).setCustomCacheKey(second.getCacheKey()).setTag(second).build());
                // For example, a source range starting at 1000 with splitMs 2000 makes the first
                // part end at 3000 and the second start at 3000.
                second.timeRange.start = tag.timeRange.start + splitMs;
                tag.timeRange.end = tag.timeRange.start + splitMs;
                activity.hideClipMenu();
                activity.resetSeekState();
                ConcatenatingMediaSource playlist = activity.mainPlaylist;
                // The range has changed, so the first clip's source is rebuilt and replaced. The
                // second part is then inserted after it. j1_2 runs on activity.handler once the
                // playlist has taken the insertion.
                synchronized (playlist) {
                    playlist.removeMediaSource(tag.mode);
                    playlist.addMediaSource(tag.mode, tag.buildMediaSource());
                    playlist.addMediaSource(tag.mode + 1, second.buildMediaSource(), activity.handler,
                            new j1_2(activity, true, second, tag.mode + 1));
                }
                return;
            }
            case 1:
                VideoEditActivity.onReorderClick(activity, v);
                return;
            case 2: {
                // delete the selected clip
                activity.trackMenuTap(v.getId());
                SourceTag tag = activity.selectedTag;
                // Deleting is refused when it would leave the playlist empty.
                if (tag == null || activity.mainPlaylist.getSize() < 2) return;
                activity.hideClipMenu();
                int index = tag.mode;
                if (tag == activity.currentTag) {
                    // move off the clip first; the seek's action deletes it
                    if (index > 0) {
                        // The first clip has no clip before it, so the seek goes to the next clip
                        // with action 2. Any other clip seeks back one, with action 3.
                        activity.seekTo(index - 1, 0, 3, 0L);
                    } else {
                        activity.seekTo(index + 1, 0, 2, 0L);
                    }
                    return;
                }
                // A clip that is not playing can be removed at once.
                activity.deleteClip(index);
                return;
            }
            case 3: {
                activity.trackMenuTap(v.getId());
                activity.setPlaying(false);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("mode", MainActivity.MODE_VIDEO).putExtra("video", true);
                // The chosen video comes back through onActivityResult under request code 120.
                activity.startActivityForResult(intent, 120);
                return;
            }
            case 4:
                activity.togglePlayPause();
                return;
            case 5:
                activity.resetSeekState();
                // Playback is sent back to the start of the drag range.
                activity.seekToTimeMs(1, 0, activity.dragRange.start);
                return;
            case 6:
                activity.trackMenuTap(v.getId());
                activity.setPlaying(false);
                activity.hideMenus(false);
                activity.replaceMenu(new y7.TransformFragment());
                return;
            case 7:
                activity.trackMenuTap(v.getId());
                // With no music yet, a track is picked in MusicActivity under request code 401.
                // Otherwise the existing music menu opens.
                if (activity.musicPlaylist == null) {
                    activity.setPlaying(false);
                    activity.startActivityForResult(new Intent(activity, MusicActivity.class), 401);
                } else {
                    activity.showMusicMenu();
                }
                return;
            case 8:
                activity.trackMenuTap(v.getId());
                activity.addTextLayer();
                return;
            case 9:
                activity.trackMenuTap(v.getId());
                activity.openStickerMenu();
                return;
            case 10:
                activity.trackMenuTap(v.getId());
                activity.openEffectMenu();
                return;
            case 11: {
                // save: the edit is exported to a new file while the screen stays on
                String key = UUID.randomUUID().toString();
                String path = FileStorage.getPath("video", key + ".mp4");
                // When the file can't be created, an error dialog naming the path is shown and
                // nothing is released.
                if (!VideoEditActivity.canCreateFile(path)) {
                    activity.showErrorDialog(R.string.dialog_title_video_save_error, path, null);
                    return;
                }
                activity.releasePlayers();
                activity.exportKey = key;
                activity.exportInfos = activity.collectLayers(1.0F, activity.getTotalDuration(), false);
                SourceTag[] tags = new SourceTag[activity.mainPlaylist.getSize()];
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = activity.getTagAt(i);
                    // the music menu's volumes, kept by releasePlayers: video in the low bits, music in the high
                    tags[i].volume = VideoEditActivity.unpackVolume(activity.volumePacked, false);
                }
                // The first clip is kept as exportTag.
                activity.exportTag = tags[0];
                // At most one music tag is exported: the music playlist's first entry.
                SourceTag[] music = activity.musicPlaylist == null ? new SourceTag[0] : new SourceTag[]{activity.getMusicTag(0)};
                for (SourceTag tag : music) {
                    tag.volume = VideoEditActivity.unpackVolume(activity.volumePacked, true);
                }
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.showLoading(R.string.loading);
                activity.exportManager = new ExportManager(activity);
                try {
                    // the output size of the canvas ratio; the export may make it smaller to fit the encoder
                    CGSize size = new CGSize(AspectRatios.sizes[AppUtils.indexOf(AspectRatios.viewIds, activity.aspectRatioId)]);
                    activity.exportManager.startExport(key, tags, music, path, size, activity);
                } catch (ExportException e) {
                    // A failure to start the export is passed to finishExport under the same key,
                    // wrapped in DispatchRunnable kind 20.
                    activity.finishExport(key, new DispatchRunnable(activity, e, 20));
                }
                return;
            }
            case 12:
                activity.confirmDiscard();
                return;
            case 13:
                // a tap outside the canvas and menus
                if (activity.selectedLayer != null) {
                    activity.selectedLayer = null;
                    activity.selectLayerView(null);
                }
                activity.hideClipMenu();
                return;
            case 14:
                activity.trackMenuTap(v.getId());
                activity.setPlaying(false);
                activity.hideMenus(false);
                // the filter the menu opened with, which cancel puts back
                activity.pendingValues.put("filter", activity.videoView.getFilter());
                activity.replaceMenu(new z7.FilterFragment());
                return;
            case 15:
                activity.trackMenuTap(v.getId());
                activity.setPlaying(false);
                activity.hideMenus(false);
                activity.replaceMenu(new m7.BackgroundFragment());
                return;
            case 16:
                VideoEditActivity.onTrimClick(activity, v);
                return;
            default:
        }
    }
}
