package rendering;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.view.Surface;

import buffer.CodecBuffer;

/**
 * Turns the decoded frames of the tracks into encoder input.
 */
public interface Renderer {
    void configure(Surface surface, MediaFormat[] formats, MediaFormat outputFormat);

    void renderFrames(Bitmap[] thumbnails, CodecBuffer[] frames, long[] timesNs, int[] info);

    void release();
}
