package videoframe;

import android.graphics.Bitmap;

/**
 * The decoded video frame's size and rotation, and the bitmap the frame is rendered into.
 */
public class VideoFrameParams {
    public int rotation;
    public int frameWidth;
    public int frameHeight;
    public Bitmap outputBitmap;
}
