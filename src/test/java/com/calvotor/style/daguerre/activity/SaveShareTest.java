/*
 * Robolectric tests for saving a two-photo collage and for the share page that follows.
 * openOnBackground builds the editor with a red and a blue photo on a palette colour, save taps
 * save and waits for the scheduled job and its main-thread results, and saveCollage goes on to the
 * started ShareActivity. The tests then check the saved picture's pixels, the chooser intent with
 * an ad handed over, back navigation closing a video editor opened for sharing, and the
 * full-screen viewer's fit, double-tap zoom and return. Each save runs on DaguerreApp's scheduler,
 * so tests wait on it and then idle the main looper before asserting.
 */
package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.IntentCompat;

import app.collage.CollageFrameTile;
import app.collage.CollageLayout;

import com.calvotor.daguerre.activity.ShareActivity;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.frame.ColorPalette;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import com.github.ielse.imagewatcher.ImageWatcher;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import util.DeviceSupport;

/**
 * Native graphics mode is needed because the saved file is decoded and its pixels compared
 * exactly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    @Before
    public void setUp() {
        // Each test registers its photos in a freshly installed provider.
        MediaStoreProvider.install();
    }

    /** Editor with a red and a blue photo on a palette background; save tapped and its job run to the share page. */
    static ShareActivity saveCollage(EditActivity editor) throws Exception {
        save(editor);
        // Launcher.next takes the activity the editor started after saving and builds it as the
        // share page.
        return (ShareActivity) Launcher.next(editor);
    }

    static void save(EditActivity editor) throws Exception {
        editor.findViewById(R.id.edit_title_save).performClick();
        // Save is disabled at once, before the job runs, and is checked again after the result
        // comes back.
        assertFalse(editor.findViewById(R.id.edit_title_save).isEnabled());
        // get() blocks until this empty task has finished; the test relies on it ending after the
        // save job queued before it.
        DaguerreApp.instance.scheduler.submit(() -> { }).get();
        // the progress message (case 14) is set, then the result (case 13) closes the dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.saving), shadowOf(editor.getProgressDialog()).getMessage());
        // After the result the dialog is closed, save is enabled again and the editor records that
        // it saved.
        assertFalse(editor.getProgressDialog().isShowing());
        assertTrue(editor.findViewById(R.id.edit_title_save).isEnabled());
        assertTrue(editor.getHasSaved());
    }

    static EditActivity openOnBackground() throws Exception {
        EditActivity editor = EditActivityTest.open(EditActivityTest.photo("red.png", 0xFFFF0000),
                EditActivityTest.photo("blue.png", 0xFF0000FF));
        editor.findViewById(R.id.edit_toolbar_bg).performClick();
        ((ViewGroup) editor.findViewById(R.id.color_panel).findViewById(R.id.item_list)).getChildAt(3).performClick();
        editor.findViewById(R.id.menu_confirm).performClick();
        // Lays out the editor again so tile bounds and the canvas reflect the new background
        // before saving.
        EditActivityTest.relayout(editor);
        return editor;
    }

    @Test
    public void saveWritesTheCollageAndOpensTheSharePage() throws Exception {
        EditActivity editor = openOnBackground();
        int background = editor.getColor(ColorPalette.colors[3]);
        ShareActivity share = saveCollage(editor);

        PhotoAsset asset = IntentCompat.getParcelableExtra(share.getIntent(), "asset", PhotoAsset.class);
        assertEquals(asset.getUri(), share.asset.getUri());
        // A content scheme shows the picture was written through a content provider, not to a
        // plain file path.
        assertEquals("content", asset.getUri().getScheme());
        // showNativeOnShare is 0: no ad handed over, none shown
        assertEquals(0, share.getIntent().getIntExtra("adKey", -1));
        assertEquals(View.GONE, share.findViewById(R.id.share_ad).getVisibility());
        Bitmap saved;
        try (InputStream in = share.getContentResolver().openInputStream(asset.getUri())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // the screen-wide picture at the canvas ratio: background in the border, each tile's photo in it
        CollageLayout collage = editor.getCollage();
        // Maps canvas units to saved pixels: a 1000-unit-wide canvas saved on a 1080-pixel-wide
        // screen gives a scale of 1.08.
        float scale = saved.getWidth() / collage.canvasSize.width;
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        // The height keeps the canvas ratio, within one pixel of rounding.
        assertEquals(collage.canvasSize.height * scale, saved.getHeight(), 1f);
        // Column 1 at mid height lies in the border, so it shows the background colour.
        assertEquals(background, saved.getPixel(1, saved.getHeight() / 2));
        CollageFrameTile left = collage.tiles[0], right = collage.tiles[1];
        int y = Math.round((left.bounds.originY + left.bounds.height / 2) * scale);
        // Each tile is sampled at 20% of its width and the middle of its height; the right tile's
        // photo shows white at 80% of its width.
        assertEquals(Color.RED, saved.getPixel(Math.round((left.bounds.originX + left.bounds.width * 0.2f) * scale), y));
        assertEquals(Color.BLUE, saved.getPixel(Math.round((right.bounds.originX + right.bounds.width * 0.2f) * scale), y));
        assertEquals(Color.WHITE, saved.getPixel(Math.round((right.bounds.originX + right.bounds.width * 0.8f) * scale), y));
    }

    @Test
    public void shareSendsThePictureThroughTheChooserWithTheAd() throws Exception {
        // With showNativeOnShare set to 1, the editor hands an ad over through the adKey extra and
        // the share page shows its ad view.
        DeviceSupport.putInt(DaguerreApp.instance, "showNativeOnShare", 1);
        ShareActivity share = saveCollage(openOnBackground());
        assertTrue(share.getIntent().getIntExtra("adKey", 0) > 0);
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_ad).getVisibility());

        // the last target is the system chooser; the picture is made ready on the scheduler (kind 11)
        LinearLayout targets = share.findViewById(R.id.share_targets);
        // The last child of the target row is the system chooser.
        targets.getChildAt(targets.getChildCount() - 1).performClick();
        DaguerreApp.instance.scheduler.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // isProcessing is cleared once the picture is ready and the chooser has been started.
        assertFalse(share.isProcessing);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The SEND intent inside the chooser streams the saved asset's Uri.
        assertEquals(share.asset.getUri(), IntentCompat.getParcelableExtra(send, Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void backFromTheSharePageReturnsToTheEditorAndClosesAVideoEditorOpenedForIt() throws Exception {
        EditActivity editor = openOnBackground();
        long clip = EditActivityTest.photo("clip.png", 0xFF00FF00);
        // a video editor opened for the share page: the picker's video mode with source "share"
        Activity home = Launcher.launch();
        home.findViewById(R.id.entry_video).performClick();
        MainActivity picker = (MainActivity) Launcher.next(home);
        MediaStoreProvider.pick(picker, clip);
        picker.findViewById(R.id.confirm_button).performClick();
        // The picker's started intent is reused with source "share" added, so this video editor
        // counts as opened for the share page.
        Intent videoIntent = shadowOf(picker).getNextStartedActivity().putExtra("source", "share");
        VideoEditActivity video = Robolectric.buildActivity(VideoEditActivity.class, videoIntent).setup().get();

        save(editor);
        ActivityController<ShareActivity> share =
                Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        // Back on the share page finishes only that page.
        share.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(share.get().isFinishing());
        // The share page is paused, stopped and destroyed; by then the video editor is finishing
        // while the photo editor is not.
        share.pause().stop().destroy();
        assertFalse(editor.isFinishing());
        assertTrue(video.isFinishing());
    }

    @Test
    public void tappingTheSavedPictureOpensTheViewerThatZoomsAndGoesBack() throws Exception {
        ShareActivity share = saveCollage(openOnBackground());
        EditActivityTest.settle();
        EditActivityTest.relayout(share);
        // Tapping the saved picture opens the viewer; settle and relayout run twice so the open
        // animation and the viewer's layout both complete.
        share.imageView.performClick();
        EditActivityTest.settle();
        EditActivityTest.relayout(share);
        EditActivityTest.settle();

        // full screen: the square picture fitted to the viewer's width, in the middle of its height
        ImageWatcher watcher = share.viewer.imageWatcher;
        ImageView picture = share.viewerItem.imageView;
        assertTrue(watcher.isAttachedToWindow());
        assertNotNull(picture.getDrawable());
        assertEquals(View.GONE, share.viewer.progressBar.getVisibility());
        // The picture is tagged horizontal because it fits to the viewer's width.
        assertEquals("horizontal", picture.getTag(R.id.image_orientation));
        assertEquals(watcher.getWidth(), picture.getWidth());
        // Width equals the viewer's width and height matches it within 2 pixels, as the picture is
        // square.
        assertEquals(watcher.getWidth(), picture.getHeight(), 2);
        // It is centred vertically: in a 1920-pixel viewer with a 1080-pixel picture the offset is
        // (1920 - 1080) / 2 = 420.
        assertEquals((watcher.getHeight() - picture.getHeight()) / 2f, picture.getTranslationY(), 2f);

        // a double tap zooms in, another zooms out
        doubleTap(picture);
        // The first double tap zooms to 2×, and the second returns to 1×.
        assertEquals(2f, picture.getScaleX(), 0.01f);
        doubleTap(picture);
        assertEquals(1f, picture.getScaleX(), 0.01f);

        // back takes the picture to its place on the page and closes the viewer, not the page
        share.getOnBackPressedDispatcher().onBackPressed();
        EditActivityTest.settle();
        // Back detaches the viewer and clears its reference, while the share page stays open.
        assertFalse(watcher.isAttachedToWindow());
        assertNull(share.viewer);
        // The image view's width minus its padding is the picture's place on the page, which its
        // layout width returns to.
        int shownWidth = share.imageView.getWidth() - share.imageView.getPaddingLeft() - share.imageView.getPaddingRight();
        assertEquals(shownWidth, picture.getLayoutParams().width);
        assertFalse(share.isFinishing());
    }

    static void doubleTap(View view) {
        // All four events share a down time, with event times 0, 50, 100 and 150 ms later, close
        // enough together to count as a double tap.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Every event lands in the view's centre, so the zoom centres there.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, actions[i], x, y, 0));
        }
        // Idles 400 ms so the zoom animation and any pending tap timeout finish before the scale
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
