/*
 * Tests the retouch slider for one tile of the editor. A tap sets a smoothing amount that softens
 * the edge inside the tapped photo. Confirm keeps the amount, while cancel puts back the amount
 * from before the menu opened. The static helpers slide, shown and edge are reused by the other
 * edit tests.
 */
package com.calvotor.style.daguerre.activity;

import static com.calvotor.style.daguerre.activity.EditActivityTest.open;
import static com.calvotor.style.daguerre.activity.EditActivityTest.photo;
import static com.calvotor.style.daguerre.activity.EditActivityTest.relayout;
import static com.calvotor.style.daguerre.activity.EditActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditRetouchTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    /** A tap on the slider at the given fraction of its track, as a finger would. */
    static void slide(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is the left padding plus the given fraction of the track between the paddings. For
        // example, a 500-wide bar with 20 of padding on each side and fraction 0.6 gives 20 + 460
        // × 0.6 = 296. y is the bar's vertical middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point make a tap, which moves the thumb straight to that
        // spot.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads the bitmap tile `tile` currently displays; the cast assumes the tile holds a
     * BitmapDrawable.
     */
    static Bitmap shown(EditActivity editor, int tile) {
        return ((BitmapDrawable) editor.tiles.get(tile).getDrawable()).getBitmap();
    }

    @Test
    public void sliderSmoothsTheTappedTileConfirmKeepsCancelRestores() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));
        editor.tiles.get(1).performClick();
        editor.findViewById(R.id.edit_toolbar_retouch).performClick();
        relayout(editor);
        SeekBar bar = editor.findViewById(R.id.retouch_seekbar);
        assertEquals(0, bar.getProgress());

        // the blue photo's edge into its white half softens; far from the edge it stays blue
        slide(bar, 0.6f);
        // settle() runs before any pixel is read, so the tile's bitmap reflects the new value.
        settle();
        int value = editor.getRetouches().get(1);
        // A tap at 60% of the track is checked against a band of 40 to 80 rather than one value,
        // leaving room for padding and rounding.
        assertTrue(value > 40 && value < 80);
        Bitmap smooth = shown(editor, 1);
        // Column 58 of 120 sits just left of the middle, where the coloured half meets the white
        // one. The 5/120 column is far from it and must stay pure blue.
        assertNotEquals(0xFF0000FF, smooth.getPixel(smooth.getWidth() * 58 / 120, smooth.getHeight() / 2));
        assertEquals(0xFF0000FF, smooth.getPixel(smooth.getWidth() * 5 / 120, smooth.getHeight() / 2));
        // Tile 0 was never retouched, so it has no entry at all.
        assertNull(editor.getRetouches().get(0));

        editor.findViewById(R.id.menu_confirm).performClick();
        // After confirm the retouch menu is gone, so the slider is no longer found.
        assertNull(editor.findViewById(R.id.retouch_seekbar));
        assertEquals(value, (int) editor.getRetouches().get(1));

        // opened again at that value; moved to none then cancelled, the value comes back
        editor.findViewById(R.id.edit_toolbar_retouch).performClick();
        relayout(editor);
        bar = editor.findViewById(R.id.retouch_seekbar);
        assertEquals(value, bar.getProgress());
        slide(bar, 0f);
        settle();
        // Sliding to the left end gives 0, which makes the edge pixel pure blue again.
        assertEquals(0, (int) editor.getRetouches().get(1));
        assertEquals(0xFF0000FF, edge(shown(editor, 1)));
        editor.findViewById(R.id.menu_cancel).performClick();
        settle();
        // Cancel restores the value held before this visit, and the tile is redrawn with that
        // smoothing.
        assertEquals(value, (int) editor.getRetouches().get(1));
        assertNotEquals(0xFF0000FF, edge(shown(editor, 1)));
    }

    /** The pixel just inside the coloured half, by the edge with the white one. */
    static int edge(Bitmap bitmap) {
        // Same sampling point as the check above, at 58/120 of the width and half the height.
        return bitmap.getPixel(bitmap.getWidth() * 58 / 120, bitmap.getHeight() / 2);
    }
}
