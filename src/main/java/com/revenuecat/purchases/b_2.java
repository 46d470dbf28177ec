package com.revenuecat.purchases;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

import java.lang.ref.WeakReference;

/**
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

    public b_2(VideoEditActivity activity, SourceTag tag, WeakReference<VideoEditActivity> owner, MediaSource[] items,
               Runnable callback, int kind) {
        a = activity;
        b = tag;
        c = owner;
        d = items;
        e = callback;
        f = kind;
    }

    @Override
    public final void run() {
        VideoEditActivity activity = c.get();
        if (activity == null || activity.isFinishing()) return;
        for (MediaSource item : d) {
            MediaItem.LocalConfiguration config = item.getMediaItem().localConfiguration;
            Object tag = config == null ? null : config.tag;
            if (tag instanceof SourceTag && !((SourceTag) tag).isRawResource() && ((SourceTag) tag).thumbnail == null) {
                return;
            }
        }
        activity.hideLoading();
        activity.runOnUiThread(e);
    }
}
