package editor;

import android.graphics.Bitmap;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Hands thumbnails to their target on the UI thread; kind 0 read from files, 1 made from a
 * still image.
 */
public final class PreviewDeliveryRunnable implements Runnable {
    public final VideoEditActivity activity;
    public final PreviewTarget target;
    public final Bitmap[] bitmaps;
    public final int kind;

    public PreviewDeliveryRunnable(VideoEditActivity activity, PreviewTarget target, Bitmap[] bitmaps, int kind) {
        this.activity = activity;
        this.target = target;
        this.bitmaps = bitmaps;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.hideLoading();
        target.onPreviewReady(bitmaps);
    }
}
