/*
 * Runs one of three deferred jobs chosen by kind a. Kind 0 reports a load start to a
 * MediaSourceEventListener, kind 1 decodes stored preview frames for a video source, and any other
 * kind fills the same number of slots with one scaled thumbnail. Jobs 1 and 2 build their bitmaps
 * on the running thread, then hand the array to a PreviewDeliveryRunnable on the activity's UI
 * thread, with mode 0 for decoded frames and mode 1 for the thumbnail.
 */
package androidx.media3.exoplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.util.Pair;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.daguerre.model.SourceTag;

import java.util.Arrays;

import editor.PreviewDeliveryRunnable;
import editor.PreviewTarget;
import storage.FileStorage;
import app.display.LocaleUtils;

public final class e1_2 implements Runnable {
    public final Object d;
    public final Object f;
    public final Object g;
    public final int c;
    public final Object i;
    public final int a;

    /**
     * This form always has kind 0; count becomes the extra argument passed to onLoadStarted.
     */
    public e1_2(MediaSourceEventListener owner, Pair pair, LoadEventInfo loadInfo, MediaLoadData loadData, int count) {
        this.a = 0;
        this.d = owner;
        this.f = pair;
        this.g = loadInfo;
        this.i = loadData;
        this.c = count;
    }

    /**
     * Here count is the number of bitmaps to produce. The kind decides whether source is read as a
     * format key (kind 1) or as a SourceTag (any other kind).
     */
    public e1_2(VideoEditActivity videoEditActivity, int count, Object source, Parcelable parcelable, PreviewTarget previewTarget, int kind) {
        this.a = kind;
        this.d = videoEditActivity;
        this.c = count;
        this.f = source;
        this.g = parcelable;
        this.i = previewTarget;
    }

    @Override
    public final void run() {
        int count = c;
        Object callback = i;
        Object value = g;
        Object text = f;
        Object target = d;
        switch (a) {
            case 0: {
                MediaSourceEventListener owner = (MediaSourceEventListener) target;
                Pair pair = (Pair) text;
                LoadEventInfo loadInfo = (LoadEventInfo) value;
                MediaLoadData loadData = (MediaLoadData) callback;
                owner.onLoadStarted((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, loadInfo, loadData, count);
                return;
            }
            case 1: {
                VideoEditActivity videoEditActivity = (VideoEditActivity) target;
                String key = (String) text;
                SourceTag sourceTag = (SourceTag) value;
                PreviewTarget previewTarget = (PreviewTarget) callback;
                String[] labels = VideoEditActivity.playStateLabels;
                Bitmap[] bitmaps = new Bitmap[count];
                // Each frame's file name comes from formatting the key with the source's uriHash
                // and the frame index, inside the video_preview storage. For count 3 that reads
                // indexes 0, 1 and 2, and a missing or undecodable file leaves a null slot.
                for (int index = 0; index < count; index++) {
                    bitmaps[index] = BitmapFactory.decodeFile(FileStorage.getPath("video_preview", LocaleUtils.formatString(key,
                        Integer.valueOf(sourceTag.uriHash), Integer.valueOf(index))));
                }
                videoEditActivity.runOnUiThread(new PreviewDeliveryRunnable(videoEditActivity, previewTarget, bitmaps, 0));
                return;
            }
            default: {
                VideoEditActivity videoEditActivity = (VideoEditActivity) target;
                SourceTag sourceTag = (SourceTag) text;
                CGSize size = (CGSize) value;
                PreviewTarget previewTarget = (PreviewTarget) callback;
                String[] labels = VideoEditActivity.playStateLabels;
                Bitmap[] bitmaps = new Bitmap[count];
                // The thumbnail is scaled once, without filtering, to the size truncated to ints,
                // and the same Bitmap object fills every slot.
                Arrays.fill(bitmaps, Bitmap.createScaledBitmap(sourceTag.thumbnail, (int) size.width, (int) size.height, false));
                videoEditActivity.runOnUiThread(new PreviewDeliveryRunnable(videoEditActivity, previewTarget, bitmaps, 1));
            }
        }
    }
}
