/*
 * Drives the editor through its crop round trip under Robolectric with native graphics. A test
 * opens two generated photos, taps the second tile, starts the crop screen for a result, and works
 * its frame by ratio buttons and touch drags. It then hands the crop screen's result back to the
 * editor by hand and checks the tile's new bitmap. A second visit checks that the frame returns
 * where it was left, and that cancel leaves the tile alone. The helpers openCrop and drag are
 * static so other tests can reuse them.
 */
package com.calvotor.style.daguerre.activity;

import static com.calvotor.style.daguerre.activity.EditActivityTest.open;
import static com.calvotor.style.daguerre.activity.EditActivityTest.photo;
import static com.calvotor.style.daguerre.activity.EditActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.crop.CropMaskView;
import com.calvotor.style.daguerre.crop.ImageCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditCropTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a freshly installed media provider.
        MediaStoreProvider.install();
    }

    /** The tapped tile's photo on the crop screen, laid out and loaded. */
    static ImageCropActivity openCrop(EditActivity editor, ShadowActivity.IntentForResult[] request) throws Exception {
        // The crop button starts the crop screen for a result; Robolectric only records that
        // request, so the test builds the activity itself.
        editor.findViewById(R.id.edit_toolbar_crop).performClick();
        // The single-element array carries the recorded request back to the caller, which needs
        // its intent later to deliver the result through receiveResult.
        request[0] = shadowOf(editor).getNextStartedActivityForResult();
        // setup() takes the activity through create, start and resume with the editor's own
        // intent, so it opens on the photo the editor asked for.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, request[0].intent).setup().get();
        settle();
        return crop;
    }

    /** A finger from (x, y) moved by (dx, dy) in steps, then lifted. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // Every event shares one down time, and each later event is one millisecond further on, so
        // the views see one gesture in order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps rather than one jump. For example, with dx = 100 the third move lands
            // at x + 30, so clamping in the crop view is met step by step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void cropsTheTappedTileAndCancelKeepsIt() throws Exception {
        // Two tiles are opened and the second one is tapped, so that only tile 1 should change
        // while tile 0 serves as a control.
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));
        // Tile 0's bitmap object is kept so assertSame can later show it was never replaced.
        Bitmap first = ((BitmapDrawable) editor.tiles.get(0).getDrawable()).getBitmap();
        editor.tiles.get(1).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ImageCropActivity crop = openCrop(editor, request);

        // the blue photo (120 x 90) fitted in the frame, which starts on all of it with no fixed ratio
        CropMaskView mask = crop.maskView;
        Bitmap shown = ((BitmapDrawable) crop.imageView.getDrawable()).getBitmap();
        // The 120 × 90 photo gives a ratio of 4/3. The tolerance allows for the preview being
        // scaled down to whole pixels.
        assertEquals(4f / 3f, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        assertEquals(0xFF0000FF, shown.getPixel(10, shown.getHeight() / 2));
        RectF image = new RectF(mask.getImageBounds());
        assertEquals(4f / 3f, image.width() / image.height(), 0.01f);
        assertEquals(image, mask.cropRect);
        assertTrue(crop.findViewById(R.id.ratio_free).isSelected());

        // 1:1 makes the frame the largest square in the middle, and only that button is marked
        crop.findViewById(R.id.ratio_1_1).performClick();
        assertTrue(crop.findViewById(R.id.ratio_1_1).isSelected());
        assertFalse(crop.findViewById(R.id.ratio_free).isSelected());
        // On a 4:3 image the largest square is as wide as the image is tall. For example, a 400 ×
        // 300 fit gives a 300-wide frame.
        assertEquals(image.height(), mask.cropRect.width(), 0.5f);
        assertEquals(image.centerX(), mask.cropRect.centerX(), 0.5f);

        // dragged far right it stops at the photo's edge; its corner pulled in, it stays square
        View container = crop.findViewById(R.id.crop_container);
        // Dragging from the frame's centre by a whole image width would carry it far out, so
        // ending exactly on image.right shows the move is clamped.
        drag(container, mask.cropRect.centerX(), mask.cropRect.centerY(), image.width(), 0);
        assertEquals(image.right, mask.cropRect.right, 0.5f);
        assertEquals(image.height(), mask.cropRect.width(), 0.5f);
        // Pulling the bottom-right corner in by a third of the height on both axes shrinks the
        // square from h to about 2h/3. The 0.8 bound leaves slack for that.
        drag(container, mask.cropRect.right, mask.cropRect.bottom, -image.height() / 3, -image.height() / 3);
        assertEquals(mask.cropRect.width(), mask.cropRect.height(), 0.5f);
        assertTrue(mask.cropRect.width() < image.height() * 0.8f);
        assertTrue(image.contains(mask.cropRect));

        // confirm: the tile shows that square of its photo, from the blue half into the white one
        crop.findViewById(R.id.menu_confirm).performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop screen's result code and data to the editor, as the system would when the
        // crop screen finishes.
        shadowOf(editor).receiveResult(request[0].intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
        Bitmap cropped = ((BitmapDrawable) editor.tiles.get(1).getDrawable()).getBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight(), 1);
        // The crop is smaller than the photo's 90-pixel height, so the tile shows a cut of the
        // photo and not a rescale of all of it.
        assertTrue(cropped.getWidth() < editor.getTilePhotos().get(1).getHeight());
        assertEquals(0xFF0000FF, cropped.getPixel(1, cropped.getHeight() / 2));
        assertEquals(0xFFFFFFFF, cropped.getPixel(cropped.getWidth() - 2, cropped.getHeight() / 2));
        assertSame(first, ((BitmapDrawable) editor.tiles.get(0).getDrawable()).getBitmap());

        // opened again the frame is where it was left; a new ratio then cancel changes nothing
        crop = openCrop(editor, request);
        // The crop rect's width is checked as a fraction of the photo's width. For example, a
        // 60-pixel crop of the 120-wide photo gives 0.5.
        assertEquals((float) cropped.getWidth() / editor.getTilePhotos().get(1).getWidth(), crop.maskView.getCropRect().width, 0.02f);
        crop.findViewById(R.id.ratio_16_9).performClick();
        crop.findViewById(R.id.menu_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(request[0].intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
        // assertSame, not equals: a cancelled result must leave the very same bitmap object on the
        // tile.
        assertSame(cropped, ((BitmapDrawable) editor.tiles.get(1).getDrawable()).getBitmap());
    }
}
