/*
 * Checks the watermark shown on a device without ad-free: it is a GridSticker held in
 * editor.mWatermarkSticker, attached to the free-layer container but kept out of freeLayers. Each
 * tap on it brings up a dialog. The neutral button starts ProPromoActivity and leaves the
 * watermark in place; the positive button goes the rewarded-ad way, and the reward clears the
 * field and detaches the sticker.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.calvotor.daguerre.widget.GridSticker;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.style.daguerre.activity.ProPromoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import util.DeviceSupport;

@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {
    /**
     * Runs before every test, so the media provider is in place before the editor is opened.
     */
    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void unpaidWatermarkOffersProOrAdAndTheRewardRemovesIt() throws Exception {
        // Everything below needs a device that is not ad-free, so that precondition is asserted
        // first.
        assertFalse(DeviceSupport.isAdFree());
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));
        GridSticker watermark = editor.mWatermarkSticker;
        assertNotNull(watermark);
        // The watermark is attached to the same container as the free layers but is not one of
        // them, so it does not count as a user layer.
        assertSame(editor.freeLayerContainer, watermark.getParent());
        assertTrue(watermark.sticker.isWatermark());
        assertFalse(editor.freeLayers.contains(watermark));

        // tapping it offers Pro ...
        watermark.performClick();
        // The latest dialog is the one this tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The main looper is idled so that the activity start posted by the click takes place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pro = shadowOf(editor).getNextStartedActivity();
        assertEquals(ProPromoActivity.class.getName(), pro.getComponent().getClassName());
        // Choosing Pro leaves the watermark attached and still in the field.
        assertSame(watermark, editor.mWatermarkSticker);

        // ... or the rewarded ad, whose reward removes it
        watermark.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the reward callback run; the callback then clears the field and removes the
        // sticker from its parent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.mWatermarkSticker);
        assertNull(watermark.getParent());
    }
}
