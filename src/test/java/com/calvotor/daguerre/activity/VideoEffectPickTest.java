/*
 * Checks the effects menu of the video editor on an edit holding one photo. The effect tool opens
 * the effect timeline, and its add button opens the effect list. Locked entries raise an upgrade
 * dialog instead of being added, while a free entry is added and returns to the timeline, whose
 * end bar then sets its range. Navigation and waiting reuse the open, photo and settle helpers of
 * VideoEditActivityTest, and list lays out each RecyclerView by hand.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.calvotor.style.daguerre.effect.VideoEffectItem;
import com.calvotor.style.daguerre.effect.VideoEffectPickFragment;

import effects.VideoEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The video editor's effects: home -> picker -> video editor -> effect button. */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectPickTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    /** The list, laid out on a 1080 x 600 menu so its rows exist. */
    static RecyclerView list(View menu, int id) {
        // The fragment's list has no size until it is measured and laid out at a fixed 1080 x 600.
        // After that the adapter binds rows, so getChildAt can reach rows 0 to 2.
        RecyclerView list = menu.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list;
    }

    @Test
    public void effectIsAddedAndTimedLockedOneOffersPro() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.photo("p.png"));

        editor.findViewById(R.id.edit_toolbar_effect).performClick();
        // Two settle rounds let the fragment transaction commit before currentMenu is read.
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof c7.EffectTimelineFragment);
        editor.currentMenu.getView().findViewById(R.id.effect_add).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof VideoEffectPickFragment);
        RecyclerView effects = list(editor.currentMenu.getView(), R.id.video_effect_list);
        // Every effect gets a row. Row 0 shows no lock icon, row 2 shows one.
        assertEquals(VideoEffect.all().length, effects.getAdapter().getItemCount());
        assertEquals(View.GONE, effects.getChildAt(0).findViewById(R.id.vit_lock_view).getVisibility());
        assertEquals(View.VISIBLE, effects.getChildAt(2).findViewById(R.id.vit_lock_view).getVisibility());

        // a locked effect is not added: pro or a video, or pro only
        effects.getChildAt(1).performClick();
        // Row 1's dialog keeps its negative button visible, unlike row 2's below. Neutral closes
        // it without adding anything.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        effects.getChildAt(2).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Positive on row 2's dialog asks for the upgrade screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted start, so it is recorded before
        // getNextStartedActivity reads it; the index extra carries the row, 2.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pro = shadowOf(editor).getNextStartedActivity();
        assertEquals(ProPromoActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(2, pro.getIntExtra("index", -1));
        // Neither locked row added an effect.
        assertEquals(0, editor.videoView.I.size());

        // a free one is added, the picker closes to the effect timeline
        effects.getChildAt(0).performClick();
        // Two rounds let the add and the switch back to the timeline fragment complete.
        VideoEditActivityTest.settle(2);
        assertEquals(1, editor.videoView.I.size());
        VideoEffectItem item = (VideoEffectItem) editor.videoView.I.get(0);
        assertEquals(VideoEffect.all()[0], item.effectType);
        assertTrue(editor.currentMenu instanceof c7.EffectTimelineFragment);

        // its range: the end bar at half the video
        RecyclerView timeline = list(editor.currentMenu.getView(), R.id.preview_list_view);
        // The timeline list, laid out the same way, now has one row for the added effect.
        assertEquals(1, timeline.getAdapter().getItemCount());
        SeekBar end = timeline.getChildAt(0).findViewById(R.id.layer_end);
        end.setProgress(500);
        // A programmatic setProgress reports fromUser false, so the listener is called again with
        // true, as in a drag. A value of 500 sets an end fraction of 0.5.
        shadowOf(end).getOnSeekBarChangeListener().onProgressChanged(end, 500, true);
        assertEquals(0.5F, item.endFraction, 0.001F);
        // endTime is that fraction of the whole edit, rounded to a whole millisecond; for the 2000
        // ms photo it is 1000.
        assertEquals(Math.round(editor.getTotalDuration() * 0.5), item.endTime);
    }
}
