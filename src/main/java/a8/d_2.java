/*
 * Ends a thumbnail run by grabbing one more frame into the activity's thumbTasks and copying that
 * list to an array. Each non-null bitmap is written as a JPEG under video_preview. Then the
 * activity's thumbnail state is cleared, the loading view is hidden and the array goes to the
 * callback.
 */
package a8;

import android.graphics.Bitmap;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;

import java.io.FileOutputStream;
import java.io.IOException;

import app.display.LocaleUtils;
import editor.PreviewTarget;
import storage.FileStorage;
import v6.x1_2;

/**
 * Case 7: the last thumbnail seek is done; takes its frame, saves the set for reuse and hands it
 * on.
 */
public final class d_2 implements Runnable {
    public final VideoEditActivity a;
    public final PreviewTarget b;
    /**
     * A pattern filled with the source's uriHash and the frame's array index, which names each
     * saved file.
     */
    public final String c;
    public final SourceTag d;
    public final int e;

    public d_2(VideoEditActivity activity, PreviewTarget callback, String format, SourceTag tag, int kind) {
        a = activity;
        b = callback;
        c = format;
        d = tag;
        e = kind;
    }

    @Override
    public final void run() {
        a.thumbTasks.add(x1_2.grabFrame(a));
        Bitmap[] bitmaps = (Bitmap[]) a.thumbTasks.toArray(new Bitmap[0]);
        for (int i = 0; i < bitmaps.length; i++) {
            // Null frames are not saved but stay in the array, so each index keeps matching its
            // file name.
            if (bitmaps[i] == null) continue;
            String path = FileStorage.getPath("video_preview", LocaleUtils.formatString(c, d.uriHash, i));
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmaps[i].compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException ignored) {
                // the set is made again next time
            }
        }
        a.clearThumbState();
        a.hideLoading();
        b.onPreviewReady(bitmaps);
    }
}
