/*
 * Opens the editor's toolbar menus one at a time, on one video or one photo. Each test checks that
 * a change reaches the editor's live state at once, and that back or cancel restores the state
 * from before the menu. Confirm keeps the change, and the canvas and background tests also check
 * that the edit is then marked unsaved. Seek bars are moved through drag so their listeners see a
 * user change. RecyclerViews are measured and laid out by hand so their rows exist.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.text.Layout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.daguerre.widget.GridText;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import com.calvotor.style.daguerre.activity.ProPromoActivity;

import com.calvotor.style.daguerre.frame.ColorPalette;

import filters.FilterPreset;
import m7.BackgroundFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import v7.VideoTextFragment;
import y7.TransformFragment;
import z7.FilterFragment;

/** The video editor's toolbar menus, each opened from home -> picker -> video editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoMenusTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void canvasMenuConfirmKeepsAndCancelRestores() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));
        // The tag is held so the same object's rotateMatrix can be read after each change and
        // again after back.
        SourceTag tag = editor.getCurrentTag();

        editor.findViewById(R.id.edit_toolbar_transform).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof TransformFragment);
        View menu = editor.currentMenu.getView();
        // The transform menu opens on the ratio panel.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ratio_panel).getVisibility());

        // ratio, flip and a quarter turn, then back: all restored
        menu.findViewById(R.id.ratio_16_9).performClick();
        assertEquals(R.id.ratio_16_9, editor.aspectRatioId);
        // Each tap applies at once: 16:9 sets the ratio id and a frame ratio of 16/9 ≈ 1.778.
        assertEquals(16F / 9F, editor.fitLayout.getRatio(), 0.001F);
        menu.findViewById(R.id.tab_button2).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.flip_panel).getVisibility());
        // tab_button2 shows the flip panel and hides the ratio panel.
        assertEquals(View.GONE, menu.findViewById(R.id.ratio_panel).getVisibility());
        menu.findViewById(R.id.flip_h).performClick();
        assertTrue(tag.rotateMatrix.isMirrored());
        menu.findViewById(R.id.tab_button3).performClick();
        menu.findViewById(R.id.rotate90_cw).performClick();
        // Only the size of the quarter turn, π/2, is checked, not its sign.
        assertEquals(Math.PI / 2, Math.abs(tag.rotateMatrix.getRotation()), 0.001);
        // Back closes the menu and restores the 4:5 ratio (0.8), no mirroring and zero rotation.
        editor.getOnBackPressedDispatcher().onBackPressed();
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        assertEquals(R.id.ratio_4_5, editor.aspectRatioId);
        assertEquals(0.8F, editor.fitLayout.getRatio(), 0.001F);
        assertFalse(tag.rotateMatrix.isMirrored());
        assertEquals(0F, tag.rotateMatrix.getRotation(), 0.001F);

        // scale and confirm: kept
        editor.findViewById(R.id.edit_toolbar_transform).performClick();
        VideoEditActivityTest.settle(2);
        menu = editor.currentMenu.getView();
        menu.findViewById(R.id.ratio_1_1).performClick();
        menu.findViewById(R.id.tab_button4).performClick();
        android.widget.SeekBar scale = menu.findViewById(R.id.scale_seekbar);
        // The scale bar opens at 25, and a drag to 75 gives a scale of 2.0.
        assertEquals(25, scale.getProgress());
        drag(scale, 75);
        assertEquals(2.0F, tag.rotateMatrix.getScale(), 0.001F);
        // Confirm keeps 1:1 and the 2.0 scale, and marks the edit unsaved.
        menu.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        assertEquals(R.id.ratio_1_1, editor.aspectRatioId);
        assertEquals(1F, editor.fitLayout.getRatio(), 0.001F);
        assertEquals(2.0F, tag.rotateMatrix.getScale(), 0.001F);
        assertTrue(editor.hasUnsavedChanges);
    }

    @Test
    public void filterMenuPicksAFilterAndItsLevel() throws Exception {
        // Opened on a photo, so each filter preview has a picture to render.
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.photo("p.png"));

        editor.findViewById(R.id.edit_toolbar_filter).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof FilterFragment);
        FilterFragment menu = (FilterFragment) editor.currentMenu;
        RecyclerView list = menu.getView().findViewById(R.id.preview_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Laid out at 1080 x 300, so rows 0 to 5 are bound; row 5 is clicked below.
        list.layout(0, 0, 1080, 300);
        assertEquals(FilterPreset.all().length, list.getAdapter().getItemCount());
        // the previews are the clip's picture through each filter
        assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.vit_image_view)).getDrawable() != null);

        // sepia, then its level at 40
        list.getChildAt(2).performClick();
        // The first click on row 2 applies that filter. A second click on the already selected row
        // opens the strength panel.
        assertEquals(2, editor.videoView.getFilterIndex());
        list.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, menu.strengthView.getVisibility());
        menu.strengthBar.setProgress(40);
        // setProgress alone does not apply the level; the stop-tracking callback does, turning 40
        // into a mix of 0.4.
        shadowOf(menu.strengthBar).getOnSeekBarChangeListener().onStopTrackingTouch(menu.strengthBar);
        assertEquals(0.4F, editor.videoView.getFilterMix(), 0.001F);
        // The strength panel's own confirm only hides that panel. The filter menu stays open for
        // the checks below.
        menu.strengthView.findViewById(R.id.menu_confirm).performClick();
        assertEquals(View.GONE, menu.strengthView.getVisibility());

        // a locked filter offers pro
        int locked = 5;
        assertTrue(FilterPreset.all()[locked].isLocked());
        list.getChildAt(locked).performClick();
        // Clicking locked index 5 leaves filter 2 in place. Instead it starts ProPromoActivity
        // with type "filter" and index 5.
        assertEquals(2, editor.videoView.getFilterIndex());
        Intent pro = shadowOf(editor).getNextStartedActivity();
        assertEquals(ProPromoActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("filter", pro.getStringExtra("type"));
        assertEquals(locked, pro.getIntExtra("index", -1));

        menu.getView().findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        // Confirm closes the menu and keeps filter 2 at 0.4.
        assertEquals(2, editor.videoView.getFilterIndex());
        assertEquals(0.4F, editor.videoView.getFilterMix(), 0.001F);

        // cancel puts the filter back
        editor.findViewById(R.id.edit_toolbar_filter).performClick();
        VideoEditActivityTest.settle(2);
        list = editor.currentMenu.getView().findViewById(R.id.preview_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The reopened menu is a new fragment view, so its list has to be laid out again.
        list.layout(0, 0, 1080, 300);
        list.getChildAt(1).performClick();
        assertEquals(1, editor.videoView.getFilterIndex());
        // Cancel drops the choice of filter 1 and restores filter 2 at 0.4, the state confirmed
        // before.
        editor.currentMenu.getView().findViewById(R.id.menu_cancel).performClick();
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        assertEquals(2, editor.videoView.getFilterIndex());
        assertEquals(0.4F, editor.videoView.getFilterMix(), 0.001F);
    }

    @Test
    public void backgroundMenuSetsColourGradientBlurAndPattern() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.photo("p.png"));
        // Snapshot of the background before the menu, compared after back.
        p7.VideoBackground opening = editor.videoView.getVideoBg();

        editor.findViewById(R.id.edit_toolbar_bg).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof BackgroundFragment);
        View menu = editor.currentMenu.getView();
        // a colour background opens on the colour tab
        assertEquals(View.VISIBLE, menu.findViewById(R.id.color_panel).getVisibility());
        ViewGroup colors = menu.findViewById(R.id.color_panel).findViewById(R.id.item_list);
        colors.getChildAt(3).performClick();
        assertEquals(0, editor.videoView.getVideoBg().a);
        // A colour swatch sets a to 0 and b to the palette colour resolved through ContextCompat.
        assertEquals(ContextCompat.getColor(editor, ColorPalette.colors[3]), editor.videoView.getVideoBg().b);

        menu.findViewById(R.id.tab_button2).performClick();
        ViewGroup gradients = menu.findViewById(R.id.gradient_panel).findViewById(R.id.item_list);
        gradients.getChildAt(0).performClick();
        // Gradient 0 sets a to 1 and c to the gradient's second colour.
        assertEquals(1, editor.videoView.getVideoBg().a);
        assertEquals(ContextCompat.getColor(editor, ColorPalette.gradients[0][1]), editor.videoView.getVideoBg().c);

        menu.findViewById(R.id.tab_button1).performClick();
        SeekBar blur = menu.findViewById(R.id.frame_blur_seekbar);
        drag(blur, 12);
        assertEquals(2, editor.videoView.getVideoBg().a);
        // On tab 1, a drag of the blur bar to 12 sets a to 2 and b to 12.
        assertEquals(12, editor.videoView.getVideoBg().b);

        // patterns: the placeholder assets, tiled at half the canvas size
        menu.findViewById(R.id.tab_button4).performClick();
        RecyclerView patterns = menu.findViewById(R.id.patten_panel);
        assertEquals(View.VISIBLE, patterns.getVisibility());
        patterns.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        patterns.layout(0, 0, 1080, 300);
        // Two pattern items. Each click should set a to 3, b to the row index, and d to a bitmap
        // whose size is the (int)-truncated half of the canvas width and height.
        assertEquals(2, patterns.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            patterns.getChildAt(i).performClick();
            p7.VideoBackground bg = editor.videoView.getVideoBg();
            assertEquals(3, bg.a);
            assertEquals(i, bg.b);
            assertEquals((int) (editor.canvasSize.width / 2), bg.d.getWidth());
            assertEquals((int) (editor.canvasSize.height / 2), bg.d.getHeight());
        }

        // back puts back the opening background
        editor.getOnBackPressedDispatcher().onBackPressed();
        // After back, only a and b are compared, and both must match the opening background.
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        assertEquals(opening.a, editor.videoView.getVideoBg().a);
        assertEquals(opening.b, editor.videoView.getVideoBg().b);

        // confirm keeps
        editor.findViewById(R.id.edit_toolbar_bg).performClick();
        VideoEditActivityTest.settle(2);
        menu = editor.currentMenu.getView();
        ((ViewGroup) menu.findViewById(R.id.color_panel).findViewById(R.id.item_list)).getChildAt(5).performClick();
        // Confirm keeps colour 5 and marks the edit unsaved.
        menu.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        assertEquals(ContextCompat.getColor(editor, ColorPalette.colors[5]), editor.videoView.getVideoBg().b);
        assertTrue(editor.hasUnsavedChanges);
    }

    @Test
    public void textLayerIsAddedEditedTimedAndRemoved() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));

        editor.findViewById(R.id.edit_toolbar_text).performClick();
        VideoEditActivityTest.settle(2);
        assertEquals(1, editor.freeLayers.size());
        GridText text = (GridText) editor.freeLayers.get(0);
        assertTrue(editor.currentMenu instanceof VideoTextFragment);
        // The text tool adds one GridText to freeLayers and opens VideoTextFragment with that
        // layer already in edit mode, so text can be set straight away.
        assertTrue(text.isEditing());
        View menu = editor.currentMenu.getView();
        text.getEditText().setText("Hello");

        menu.findViewById(R.id.tab_button2).performClick();
        // Moving from the keyboard tab to the font tab ends the edit.
        assertFalse(text.isEditing());
        ListView fonts = menu.findViewById(R.id.font_panel);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        // Position 1 picks VideoTextFragment.fonts[1], and assertSame checks that very font
        // object.
        fonts.performItemClick(null, 1, 1L);
        assertSame(VideoTextFragment.fonts[1], text.getTextInfo().font);
        // Tab 3 holds the colour swatches and tab 4 the alignment buttons.
        menu.findViewById(R.id.tab_button3).performClick();
        ((ViewGroup) menu.findViewById(R.id.color_panel).findViewById(R.id.item_list)).getChildAt(4).performClick();
        assertEquals(ContextCompat.getColor(editor, ColorPalette.colors[4]), text.getTextInfo().color);
        menu.findViewById(R.id.tab_button4).performClick();
        menu.findViewById(R.id.text_align_center).performClick();
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getTextInfo().alignment);

        // confirm ends the edit and lists the layers
        menu.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(2);
        // After confirm the layer list opens, its first row named after the typed text.
        assertTrue(editor.currentMenu instanceof v7.LayerFragment);
        RecyclerView list = editor.currentMenu.getView().findViewById(R.id.free_layer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        View row = list.getChildAt(0);
        assertEquals("Hello", ((TextView) row.findViewById(R.id.layer_name)).getText().toString());

        // its time range: 2 s to 6 s of the 8 s clip
        drag(row.findViewById(R.id.layer_start), 250);
        drag(row.findViewById(R.id.layer_end), 750);
        // Bar values 250 and 750 land at a quarter and three quarters of the 8000 ms clip: 2000
        // and 6000 ms.
        assertEquals(2000L, text.getStartTime());
        assertEquals(6000L, text.getEndTime());

        // The row click selects the layer. Delete then removes it and closes the menu.
        row.performClick();
        assertTrue(text.isSelected());
        row.findViewById(R.id.layer_delete).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.freeLayers.isEmpty());
        // only the unpaid user's watermark is left
        assertEquals(1, editor.freeLayerContainer.getChildCount());
        assertNull(editor.currentMenu);
    }

    /** Moves a seek bar as a user drag does. */
    static void drag(android.widget.SeekBar bar, int progress) throws Exception {
        // Reaches ProgressBar's hidden setProgressInternal(progress, fromUser, animate) by
        // reflection, because the public setProgress reports fromUser as false.
        java.lang.reflect.Method set = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal",
                int.class, boolean.class, boolean.class);
        set.setAccessible(true);
        // Called with fromUser true and no animation, so listeners react as to a finger drag.
        set.invoke(bar, progress, true, false);
    }
}
