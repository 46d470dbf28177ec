/*
 * Drives the video editor end to end under Robolectric. Each test registers media with
 * MediaStoreProvider, walks home, picker and editor with real clicks, then checks the playlist,
 * the thumbnail strips, durations and player state. The static helpers are shared with the effect,
 * export and menu tests: clipFile and photo write real files to the cache, video and photo
 * register them, and open performs the navigation. settle alternates real sleeps with main-looper
 * idling, so the player's own thread and the posted UI work both advance. Actions that seek, build
 * thumbnails or load clips finish asynchronously, so their assertions wait on settle(editor)
 * first.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.MainActivity;
import com.calvotor.style.daguerre.effect.VideoEffectItem;
import com.calvotor.style.daguerre.widget.HScrollView;

import effects.VideoEffect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import v6.DragStatus;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /** A clip file: the app's own silent media copied out of res/raw. */
    static File clipFile(String name) throws Exception {
        // FileOutputStream truncates, so reusing a name such as a.wav rewrites the cached copy
        // instead of appending to it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.dummy);
             FileOutputStream out = new FileOutputStream(file)) {
            // Copies the whole raw resource in one call. The try-with-resources closes both
            // streams even when the copy throws, and the exception then propagates to the test.
            in.transferTo(out);
        }
        return file;
    }

    /** Waits for the player thread while the main looper runs. */
    static void settle(int rounds) throws InterruptedException {
        // Each round sleeps 20 ms of real time for the player thread, then advances the paused
        // main looper by 50 ms of virtual time so its posted and delayed messages run.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Settles until no seek, thumbnail or clip of the editor is pending (at most 10 s). */
    static void settle(VideoEditActivity editor) throws InterruptedException {
        // Three rounds first let the work posted by the last action start before the pending flags
        // are read.
        settle(3);
        // Keeps looping while the playlist is unbuilt, a seek is outstanding (seekRequest not -1),
        // thumbnails are in progress or clips still wait to load. The 500-round cap bounds the
        // wait; after it the test simply goes on and its assertions report what is wrong.
        for (int i = 0; i < 500 && (editor.mainPlaylist == null || editor.seekRequest != -1L
                || editor.isThumbBusy() || !editor.pendingClips.isEmpty()); i++) {
            settle(1);
        }
        // Three trailing rounds let callbacks fired by the last finished job reach the views.
        settle(3);
    }

    @Before
    public void setUp() {
        // Runs before each test, so every add and pick call below works on the provider set up
        // here.
        MediaStoreProvider.install();
    }

    /** Home -> picker in video mode, the given items picked -> editor. */
    static VideoEditActivity open(long... ids) throws Exception {
        Activity home = Launcher.launch();
        home.findViewById(R.id.entry_video).performClick();
        MainActivity picker = (MainActivity) Launcher.next(home);
        // Fails early if the video entry opened the picker in another mode, before anything is
        // picked.
        assertEquals(MainActivity.MODE_VIDEO, picker.mode);
        MediaStoreProvider.pick(picker, ids);
        picker.findViewById(R.id.confirm_button).performClick();
        // The confirm click starts the editor with the picked ids. The settle that follows waits
        // until the editor has built its playlist and thumbnail strips.
        VideoEditActivity editor = (VideoEditActivity) Launcher.next(picker);
        settle(editor);
        return editor;
    }

    static long photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 x 48 bitmap written as PNG at quality 100. The same size is registered
            // below, so the item's width and height agree with the file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the provider id that open and MediaStoreProvider.pick take.
        return MediaStoreProvider.add(1, 64, 48, 0L, file);
    }

    static long video(String name) throws Exception {
        // Every video copies the same raw clip and is registered as 640 x 480 and 8000 ms long,
        // the length the duration checks in these tests add up.
        return MediaStoreProvider.add(3, 640, 480, 8000L, clipFile(name));
    }

    @Test
    public void opensPickedClipsOnTheTimeline() throws Exception {
        // Same file as the other clips but registered with zero width and height.
        long empty = MediaStoreProvider.add(3, 0, 0, 8000L, clipFile("empty.wav"));
        VideoEditActivity editor = open(video("a.wav"), empty, photo("p.png"), video("b.wav"));

        // the zero-size clip is dropped; the photo lasts 2 s; one strip of thumbnails per clip
        assertEquals(3, editor.mainPlaylist.getSize());
        assertEquals(3, editor.progressClipList.getChildCount());
        // The two 8000 ms videos plus the 2000 ms photo give 8000 + 2000 + 8000 = 18000. The
        // dropped clip adds nothing.
        assertEquals(18000L, editor.getTotalDuration());
        assertEquals(2000L, editor.getTagAt(1).timeRange.length());
        // 0.8 is the 4:5 frame ratio the editor opens with, the same value VideoMenusTest sees
        // restored after back.
        assertEquals(0.8F, editor.fitLayout.getRatio(), 0.001F);
        assertTrue(editor.currentTag != null);
    }

    @Test
    public void playsPausesAndReplays() throws Exception {
        VideoEditActivity editor = open(video("a.wav"), video("b.wav"));

        // Play hides the control panel while playing. Tapping the video surface pauses and shows
        // the panel again.
        editor.findViewById(R.id.play_control_play).performClick();
        assertTrue(editor.primaryPlayer.getPlayWhenReady());
        assertEquals(View.GONE, editor.playControlPanel.getVisibility());
        editor.findViewById(R.id.video_view).performClick();
        assertFalse(editor.primaryPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, editor.playControlPanel.getVisibility());

        // played to the end, play starts again from the first clip
        editor.findViewById(R.id.play_control_play).performClick();
        // Polls up to 500 rounds for needsPlayResume, which is expected once playback has run past
        // the end of both clips.
        for (int i = 0; i < 500 && !editor.needsPlayResume; i++) {
            settle(1);
        }
        // At the end the player rests on the last item, index 1, with the panel shown again.
        assertEquals(1, editor.primaryPlayer.getCurrentMediaItemIndex());
        assertTrue(editor.needsPlayResume);
        assertEquals(View.VISIBLE, editor.playControlPanel.getVisibility());
        // With needsPlayResume set, play restarts at item 0, position 0, rather than resuming at
        // the end.
        editor.findViewById(R.id.play_control_play).performClick();
        assertEquals(0, editor.primaryPlayer.getCurrentMediaItemIndex());
        assertEquals(0L, editor.primaryPlayer.getCurrentPosition());

        // Settled first, so the restart's seek is done and replay is tested on its own.
        settle(editor);
        editor.findViewById(R.id.play_control_replay).performClick();
        assertEquals(0, editor.primaryPlayer.getCurrentMediaItemIndex());
        assertEquals(0L, editor.primaryPlayer.getCurrentPosition());
    }

    @Test
    public void splitsMovesAndDeletesClips() throws Exception {
        VideoEditActivity editor = open(video("a.wav"), video("b.wav"));
        // Puts the playhead 4000 ms into the second clip, the split point the results below
        // confirm.
        editor.seekTo(1, 0, 0, 4000L);
        settle(editor);
        // Selecting a clip strip shows the clip toolbar (imageMenuScroll).
        editor.onClipSelected(editor.progressClipList.getChildAt(1));
        assertEquals(View.VISIBLE, editor.imageMenuScroll.getVisibility());

        // Split turns the second clip into [0, 4000] and [4000, 8000]. The total stays 8000 + 4000
        // + 4000 = 16000.
        editor.findViewById(R.id.image_toolbar_split).performClick();
        settle(editor);
        assertEquals(3, editor.mainPlaylist.getSize());
        assertEquals(3, editor.progressClipList.getChildCount());
        assertEquals(4000L, editor.getTagAt(1).timeRange.length());
        assertEquals(4000L, editor.getTagAt(2).timeRange.start);
        assertEquals(16000L, editor.getTotalDuration());

        // the first clip moves one place back
        SourceTag first = editor.getTagAt(0);
        editor.onClipSelected(editor.progressClipList.getChildAt(0));
        settle(editor);
        // Backward moves the selected clip one place later: a, b1, b2 becomes b1, a, b2.
        // assertSame checks that the same tag object moved, not a copy.
        editor.findViewById(R.id.image_toolbar_backward).performClick();
        settle(editor);
        assertSame(first, editor.getTagAt(1));

        editor.onClipSelected(editor.progressClipList.getChildAt(2));
        settle(editor);
        // Index 2 is now b2 (4000 ms), so deleting it leaves 16000 - 4000 = 12000 and clears the
        // selection.
        editor.findViewById(R.id.image_toolbar_delete).performClick();
        settle(editor);
        assertEquals(2, editor.mainPlaylist.getSize());
        assertEquals(2, editor.progressClipList.getChildCount());
        assertEquals(12000L, editor.getTotalDuration());
        assertNull(editor.selectedTag);
    }

    static void touch(HScrollView scroll, int action, float x) {
        // Builds a single-pointer event at the given x and a fixed y of 10, and hands it straight
        // to the scroll view's handler rather than through view dispatch.
        scroll.handleTouch(true, MotionEvent.obtain(0L, 0L, action, x, 10F, 0));
    }

    @Test
    public void scrubsTheTimelineAndSelectsClips() throws Exception {
        VideoEditActivity editor = open(video("a.wav"), video("b.wav"));
        HScrollView scroll = editor.progressScroll;
        // The scroll range is how far the strip can move: the clip strip's width minus the visible
        // width.
        int range = editor.progressClipList.getWidth() - scroll.getWidth();

        // The scroll happens between down and up, as in a drag, so the editor treats it as a scrub
        // that the up then ends.
        touch(scroll, MotionEvent.ACTION_DOWN, 5F);
        // Three quarters of the range maps to 12000 of the 16000 ms edit, checked to within 50 ms.
        scroll.scrollTo(range * 3 / 4, 0);
        touch(scroll, MotionEvent.ACTION_UP, 5F);
        settle(editor);
        assertEquals(12000L, editor.getPlayheadMs(), 50L);
        // the drag has ended: the editor is back to its normal state
        assertEquals(DragStatus.DRAG_STATUS_NORMAL, editor.dragStatus);
        assertEquals(1, editor.currentTag.mode);

        // a tap on the earlier clip lands just before its end, not on the next clip
        View first = editor.progressClipList.getChildAt(0);
        // Converts the clip's left edge plus 5 px from strip coordinates to the scroll view's x by
        // subtracting the current scroll.
        float x = first.getLeft() + 5 - scroll.getScrollX();
        touch(scroll, MotionEvent.ACTION_DOWN, x);
        touch(scroll, MotionEvent.ACTION_UP, x);
        settle(editor);
        // The tap selects clip 0 and seeks to 7992 ms, still inside that clip, so the player stays
        // on item 0.
        assertSame(editor.getTagAt(0), editor.selectedTag);
        assertEquals(View.VISIBLE, editor.imageMenuScroll.getVisibility());
        assertEquals(7992L, editor.getPlayheadMs());
        assertEquals(0, editor.primaryPlayer.getCurrentMediaItemIndex());

        // A click on the edit area outside the strip drops the selection and hides the clip
        // toolbar.
        editor.findViewById(R.id.edit_content_view).performClick();
        assertNull(editor.selectedTag);
        assertEquals(View.GONE, editor.imageMenuScroll.getVisibility());
    }

    @Test
    public void keepsEditsAcrossRecreationAndAsksBeforeDiscarding() throws Exception {
        VideoEditActivity editor = open(video("a.wav"), video("b.wav"));
        // Playhead at 3000 ms into the first clip, so the split yields 3000 + 5000 + 8000 = 16000.
        editor.seekTo(0, 0, 0, 3000L);
        settle(editor);
        editor.onClipSelected(editor.progressClipList.getChildAt(0));
        editor.findViewById(R.id.image_toolbar_split).performClick();
        settle(editor);

        Bundle state = new Bundle();
        editor.onSaveInstanceState(state);
        // A fresh activity is built from the original intent and the saved Bundle, as after
        // recreation. Its playlist must show the split without repeating it.
        VideoEditActivity restored = Robolectric.buildActivity(VideoEditActivity.class, editor.getIntent())
                .setup(state).get();
        settle(restored);
        assertEquals(3, restored.mainPlaylist.getSize());
        assertEquals(3, restored.progressClipList.getChildCount());
        assertEquals(3000L, restored.getTagAt(0).timeRange.length());
        assertEquals(16000L, restored.getTotalDuration());

        // back asks first; confirming closes the editor
        restored.getOnBackPressedDispatcher().onBackPressed();
        // Back with the split still unsaved shows a confirmation dialog instead of finishing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(restored.isFinishing());
        // Only the positive button finishes the editor. settle(1) lets the click's posted work run
        // before isFinishing is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);
        assertTrue(restored.isFinishing());
    }

    @Test
    public void addsClipsFromThePicker() throws Exception {
        VideoEditActivity editor = open(video("a.wav"));
        // Registered after open, so it is picked only in the second picker.
        long added = video("c.wav");
        editor.findViewById(R.id.edit_toolbar_add).performClick();
        // The add button starts the picker for a result with request code 120.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(120, request.requestCode);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, request.intent);
        // The picker is built from the editor's request and told who called it, so its confirm can
        // set a result. receiveResult then hands that code and intent to the editor, as the system
        // would.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(editor, VideoEditActivity.class));
        MainActivity picker = controller.setup().get();
        MediaStoreProvider.pick(picker, added);
        picker.findViewById(R.id.confirm_button).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(editor);

        assertEquals(2, editor.mainPlaylist.getSize());
        assertEquals(2, editor.progressClipList.getChildCount());
        // The added clip is appended: 8000 + 8000 = 16000.
        assertEquals(16000L, editor.getTotalDuration());
    }

    @Test
    public void trimsAClipAndShiftsLaterLayers() throws Exception {
        VideoEditActivity editor = open(video("a.wav"), video("b.wav"));
        // An effect from 9000 to 10000 ms, inside the second clip of the 16000 ms edit; the last
        // argument matches that total.
        VideoEffectItem effect = new VideoEffectItem(VideoEffect.all()[0], 9000L, 10000L, 16000L);
        editor.videoView.I.add(effect);

        // cancel keeps the clip as it was
        editor.findViewById(R.id.edit_toolbar_trim).performClick();
        settle(editor);
        // Trim opens TrimFragment with only the clip being trimmed in the playlist, one item.
        // Cancel brings back both clips and the full 16000 ms.
        assertTrue(editor.currentMenu instanceof y7.TrimFragment);
        assertEquals(1, editor.mainPlaylist.getSize());
        editor.findViewById(R.id.menu_cancel).performClick();
        settle(editor);
        assertEquals(2, editor.mainPlaylist.getSize());
        assertEquals(16000L, editor.getTotalDuration());

        editor.findViewById(R.id.edit_toolbar_trim).performClick();
        settle(editor);
        y7.TrimFragment menu = (y7.TrimFragment) editor.currentMenu;
        // Thumbs at 0.125 and 0.625 of the 8000 ms clip give a start of 1000 and an end of 5000
        // ms. The clip then lasts 4000 ms and the edit 4000 + 8000 = 12000.
        menu.moveThumb(true, 0.125F, true);
        menu.moveThumb(false, 0.625F, true);
        settle(editor);
        editor.findViewById(R.id.menu_confirm).performClick();
        settle(editor);
        assertEquals(2, editor.mainPlaylist.getSize());
        assertEquals(2, editor.progressClipList.getChildCount());
        assertEquals(1000L, editor.getTagAt(0).timeRange.start);
        assertEquals(5000L, editor.getTagAt(0).timeRange.end);
        assertEquals(12000L, editor.getTotalDuration());
        // the effect on the second clip moves back with it
        assertEquals(5000L, effect.startTime);
        // The first clip lost 8000 - 4000 = 4000 ms ahead of the effect, so 9000..10000 shifts to
        // 5000..6000.
        assertEquals(6000L, effect.endTime);
    }
}
