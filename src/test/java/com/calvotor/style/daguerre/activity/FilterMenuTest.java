/*
 * Robolectric test that drives the editor's filter strip on one red photo through a fixed
 * sequence: a free filter is applied, its strength is halved through the seek bar, a premium
 * filter opens a pro-only dialog, a locked filter is unlocked through the dialog's other button
 * and applied, and cancel restores the photo. tilePixel and item let each step check real tile
 * pixels and real strip rows. The steps share one editor and depend on their order: the strength
 * panel opens only from the applied filter's cover, and cancel is checked against the state the
 * earlier steps left behind.
 */
package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import filters.FilterPreset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode gives bitmaps real pixels, which every colour assertion here reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterMenuTest {

    @Before
    public void setUp() {
        // Runs before the test, so the photos it registers through EditActivityTest.photo go into
        // a freshly installed provider.
        MediaStoreProvider.install();
    }

    /** The pixel of the tile's photo in its red half (red = 0) or its white half (white = 1). */
    static int tilePixel(EditActivity editor, int half) {
        // Assumes tile 0 shows a BitmapDrawable; any other drawable makes this cast throw.
        Bitmap bitmap = ((BitmapDrawable) editor.tiles.get(0).getDrawable()).getBitmap();
        // The x is the centre of the chosen horizontal half: for a 200-pixel-wide bitmap, half 0
        // gives 200*1/4 = 50 and half 1 gives 200*3/4 = 150, both at mid height.
        return bitmap.getPixel(bitmap.getWidth() * (1 + 2 * half) / 4, bitmap.getHeight() / 2);
    }

    static View item(EditActivity editor, RecyclerView strip, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled to and the layout rerun before it is looked up.
        strip.scrollToPosition(position);
        EditActivityTest.relayout(editor);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void freeFilterAndStrengthApplyLockedFilterUnlocksByAdCancelRestores() throws Exception {
        EditActivity editor = EditActivityTest.open(EditActivityTest.photo("red.png", 0xFFFF0000));
        editor.findViewById(R.id.edit_toolbar_filter).performClick();
        EditActivityTest.relayout(editor);
        EditActivityTest.settle();
        RecyclerView strip = editor.findViewById(R.id.preview_list_view);
        // One strip row per preset, so strip positions line up with FilterPreset.all() indexes, as
        // the checks on index 5 below rely on.
        assertEquals(FilterPreset.all().length, strip.getAdapter().getItemCount());
        // the Mono preview: the first photo without its colour
        ImageView preview = item(editor, strip, 1).findViewById(R.id.vit_image_view);
        int gray = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5);
        // Equal red and blue in the preview's corner pixel show its colour was removed.
        assertEquals(Color.red(gray), Color.blue(gray));

        // a free filter, applied at its level (1 at first)
        item(editor, strip, 1).performClick();
        EditActivityTest.settle();
        int mono = tilePixel(editor, 0);
        // At level 1 the mono tile has equal red and green, so the red photo shows no colour.
        assertEquals(Color.red(mono), Color.green(mono));
        // its cover opens the strength panel; half strength leaves half the colour
        item(editor, strip, 1).findViewById(R.id.vit_cover_view).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filter_strength_view).getVisibility());
        SeekBar seekBar = editor.findViewById(R.id.filter_strength_seek_bar);
        // The bar runs 0 to 100, and a full-level filter starts at 100.
        assertEquals(100, seekBar.getProgress());
        seekBar.setProgress(50);
        // setProgress alone does not call the listener's release callback, so the test calls
        // onStopTrackingTouch itself, as a finger lift would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        EditActivityTest.settle();
        int half = tilePixel(editor, 0);
        // At half strength some colour is left: red stays above green, while green rises above the
        // 0 of pure red.
        assertTrue(Color.red(half) > Color.green(half) && Color.green(half) > Color.green(0xFFFF0000));
        // Progress 50 is stored as level 0.5 for filter 1.
        assertEquals(0.5f, editor.getFilterLevels()[1], 0.001f);

        // a premium filter offers pro only
        item(editor, strip, 6).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A premium filter's dialog hides the negative button, so pro is its only way forward.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pro screen is started from a posted task, so the main looper is run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProPromoActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // a locked filter, unlocked by watching the rewarded ad, is then applied
        assertTrue(FilterPreset.all()[5].isLocked());
        item(editor, strip, 5).performClick();
        // Tapping a locked filter does not apply it yet: filter 1 stays current while the dialog
        // is open.
        assertEquals(1, editor.getFilterIndex());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the locked filter's dialog leads to the rewarded ad, whose reward
        // unlocks the preset and applies it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditActivityTest.settle();
        assertFalse(FilterPreset.all()[5].isLocked());
        assertEquals(5, editor.getFilterIndex());
        // After the unlock the row is rebound without its lock mark.
        assertEquals(View.GONE, item(editor, strip, 5).findViewById(R.id.vit_lock_view).getVisibility());
        // warmer: the white half loses blue
        assertTrue(Color.blue(tilePixel(editor, 1)) < 255);

        // cancel puts back the photo as it was
        editor.findViewById(R.id.menu_cancel).performClick();
        EditActivityTest.settle();
        // Cancel closes the filter menu, so its strip is gone from the view tree.
        assertNull(editor.findViewById(R.id.preview_list_view));
        assertEquals(0, editor.getFilterIndex());
        // Both halves of the tile are back to their exact first colours, pure red and white, with
        // filter 0 current.
        assertEquals(0xFFFF0000, tilePixel(editor, 0));
        assertEquals(0xFFFFFFFF, tilePixel(editor, 1));
    }
}
