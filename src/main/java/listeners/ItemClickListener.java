package listeners;

import android.view.View;

import com.calvotor.daguerre.model.MusicInfo;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.MusicListActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.io.File;

import util.NetworkClient;

/**
 * Taps on a row of the music list; id chooses the part of the row.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final MusicListActivity.ViewHolder holder;
    public final int id;

    public ItemClickListener(MusicListActivity.ViewHolder holder, int id) {
        this.holder = holder;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        MusicListActivity activity = (MusicListActivity) holder.host;

        switch (id) {
            case 0: {
                // play the row's track, or pause and resume it when it is already the current one
                MusicInfo track = activity.tracks.get((Integer) holder.rootView.getTag());
                // With a player present, tapping the current track just flips play-when-ready,
                // pausing or resuming without reloading.
                if (activity.player != null && track.equals(activity.currentMusic)) {
                    activity.player.setPlayWhenReady(!activity.player.getPlayWhenReady());
                    break;
                }
                if (activity.player == null) {
                    // The player is built on the first play only; the activity listens to its
                    // events from then on.
                    activity.player = new ExoPlayer.Builder(activity).build();
                    activity.player.addListener(activity);
                }
                // currentMusic is set before the adapter refresh, so every row redraws against the
                // new current track.
                activity.currentMusic = track;
                activity.player.setMediaItem(MediaItem.fromUri(track.mTrackUrl));
                activity.player.setPlayWhenReady(true);
                activity.player.prepare();
                activity.recyclerView.getAdapter().notifyDataSetChanged();
                break;
            }
            case 1: {
                // use: the track is downloaded into the music cache and handed back
                MusicInfo track = activity.tracks.get((Integer) holder.rootView.getTag());
                activity.player.setPlayWhenReady(false);
                activity.showLoading(R.string.loading);
                // The task is stored on the activity, and the download target is the track's cache
                // path.
                activity.downloadTask = new NetworkClient.DownloadTask(new File(track.getCachePath()), track, activity, activity);
                activity.downloadTask.start(track.mTrackUrl);
                break;
            }
            case 2: {
                MusicInfo track = activity.tracks.get((Integer) holder.rootView.getTag());
                // The title, artist and artist URL fill the music_copy_right format in that order.
                activity.copyRightContent.setText(activity.getString(R.string.music_copy_right,
                        track.mTitle, track.mArtist, track.mArtistUrl));
                activity.copyRightDialog.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
                activity.loadTracks(false);
                break;
            default:
                break;
        }
    }
}
