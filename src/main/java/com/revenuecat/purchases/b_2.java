/*
 * Runnable for the video editor whose two constructors fill different fields for its two cases,
 * chosen by kind. Case 1 uses only the activity and the saved asset: it ends the export state and
 * opens the share screen on the asset with source "share". The default case uses the weak owner,
 * the media sources and the callback: it checks the editor is still alive, then checks every
 * clip's thumbnail, and goes on only when none is missing. Runs that find a missing thumbnail
 * change nothing, so the pass that finds them all complete is the one that continues.
 */
package com.revenuecat.purchases;

import android.content.Intent;
import android.view.WindowManager;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

import com.calvotor.daguerre.activity.ShareActivity;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.display.AppUtils;
import launch.ActivityLauncher;

import java.lang.ref.WeakReference;

/**
 * Case 1: an export is saved; the editor is done with it and the share page opens on the video.
 * Case 2: a clip's still image is loaded; once every still of the clips is there, the editor
 * goes on.
 */
public final class b_2 implements Runnable {
    public final VideoEditActivity a;
    public final SourceTag b;
    public final WeakReference<VideoEditActivity> c;
    public final MediaSource[] d;
    public final Runnable e;
    public final int f;
    public final PhotoAsset g;

    /**
     * For the thumbnail check: the editor is reached through the weak owner, which may be cleared
     * by the time run executes.
     */
    public b_2(VideoEditActivity activity, SourceTag tag, WeakReference<VideoEditActivity> owner, MediaSource[] items,
               Runnable callback, int kind) {
        a = activity;
        b = tag;
        c = owner;
        d = items;
        e = callback;
        f = kind;
        g = null;
    }

    /**
     * For case 1: owner, items and callback stay null, so kind must be 1 with this constructor.
     */
    public b_2(VideoEditActivity activity, PhotoAsset saved, int kind) {
        a = activity;
        b = null;
        c = null;
        d = null;
        e = null;
        f = kind;
        g = saved;
    }

    @Override
    public final void run() {
        switch (f) {
            case 1: {
                VideoEditActivity activity = a;
                activity.hideLoading();
                // Dropping keep-screen-on lets the display sleep again now that the export is
                // over.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.hasUnsavedChanges = false;
                Intent intent = new Intent(activity, ShareActivity.class);
                AppUtils.putBundleExtras(intent, "asset", g, "source", "share");
                ActivityLauncher.startActivity(activity, intent);
                return;
            }
            default: {
                VideoEditActivity activity = c.get();
                // A cleared or finishing editor ends the check and nothing else happens.
                if (activity == null || activity.isFinishing()) return;
                for (MediaSource item : d) {
                    MediaItem.LocalConfiguration config = item.getMediaItem().localConfiguration;
                    Object tag = config == null ? null : config.tag;
                    // Items with no tag or a raw-resource tag don't count. With two photo clips
                    // and one raw clip, the run for the first photo returns because the second's
                    // thumbnail is null, and the run for the second proceeds.
                    if (tag instanceof SourceTag && !((SourceTag) tag).isRawResource() && ((SourceTag) tag).thumbnail == null) {
                        return;
                    }
                }
                activity.hideLoading();
                // runOnUiThread runs the callback at once when already on the UI thread, otherwise
                // posts it there.
                activity.runOnUiThread(e);
            }
        }
    }
}
