/*
 * Robolectric test checking that a photo's stream is decoded through the app's own Glide module
 * and comes out upright. It writes a 120×90 JPEG with a red left half, tags it with the EXIF
 * "rotate 90° clockwise" orientation, and opens the editor on it. It then reads the registered
 * decoders for InputStream to Bitmap and samples the editor's first style image for shape,
 * mutability and where its red half ended up.
 */
package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.calvotor.inframe1.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideModuleTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void photoStreamsDecodeThroughTheAppsModule() throws Exception {
        // a camera photo: stored landscape, left half red, with EXIF "rotate 90° clockwise"
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
        // White bitmap, then the clip limits the second fill to columns 0 to 59, so the left half
        // turns red.
        Bitmap stored = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stored);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(0, 0, 60, 90);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 changes colours slightly, so the pixel checks below use
            // thresholds, not exact values.
            stored.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written into the saved file afterwards, since Bitmap.compress writes
        // no EXIF.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        EditActivity editor = EditActivityTest.open(MediaStoreProvider.add(1, 120, 90, 0L, file));

        // the photo's stream is decoded by the module's decoder first, as the app's Glide was built
        String path = Glide.get(editor).getRegistry().getLoadPath(InputStream.class, Bitmap.class, Bitmap.class).toString();
        // The load path's text lists its decoders, and the module's decoder must be the first; the
        // path is also the failure message, so a failed run prints the whole list.
        assertTrue(path, path.contains("decoders=[util.InputStreamBitmapLoader@"));
        // and the photo the tile is made from came out upright: portrait, the red half on top
        Bitmap photo = editor.getStyleImages()[0];
        // A 90° turn swaps 120×90 into 90×120, a ratio of 0.75; the 0.02 tolerance covers rounding
        // when the photo is scaled on load.
        assertEquals(90f / 120f, (float) photo.getWidth() / photo.getHeight(), 0.02f);
        assertTrue(photo.isMutable());
        int top = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 4);
        int bottom = photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 3 / 4);
        // Turning 90° clockwise moves the left half to the top, so the top quarter is red and the
        // bottom quarter white.
        assertTrue(Color.red(top) > 200 && Color.green(top) < 60);
        assertTrue(Color.red(bottom) > 200 && Color.green(bottom) > 200);
    }
}
