package editor;

import android.graphics.Bitmap;

/**
 * Receives the thumbnails of a clip.
 */
public interface PreviewTarget {
    void onPreviewReady(Bitmap[] bitmaps);
}
