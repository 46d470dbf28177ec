/*
 * Drives the video editor from a photo through its filter menu and then its effect menu, draws one
 * frame, and checks the int array that the surface view fills for the renderer. Each toolbar click
 * is followed by settle(2) before the next lookup of editor.currentMenu, so every step finds the
 * menu that the step before opened. The filter step sets the strength bar and confirms twice, once
 * in the strength view and once in the filter menu. The effect step adds the first effect in the
 * list.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.widget.VideoGLSurfaceView;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import effects.VideoEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import p7.VideoBackground;
import z7.FilterFragment;

/** What the preview hands the renderer each frame: home -> picker -> video editor -> filter and effect. */
@RunWith(RobolectricTestRunner.class)
public class VideoRenderInfoTest {

    /**
     * Runs before every test, so the media provider is in place before the editor is opened.
     */
    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void frameCarriesFilterEffectAndBackground() throws Exception {
        // Opens the editor on one photo, so the frame below is drawn from a still image.
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.photo("p.png"));

        // sepia at 40
        editor.findViewById(R.id.edit_toolbar_filter).performClick();
        VideoEditActivityTest.settle(2);
        FilterFragment filters = (FilterFragment) editor.currentMenu;
        RecyclerView list = VideoEffectPickTest.list(filters.getView(), R.id.preview_list_view);
        // The tap on item 2 is repeated before the strength bar is used, and the index 2 chosen
        // here is the value later expected in slot 5.
        list.getChildAt(2).performClick();
        list.getChildAt(2).performClick();
        // setProgress alone does not end a touch, so the stop-tracking callback is called by hand
        // below to make the menu apply the value.
        filters.strengthBar.setProgress(40);
        shadowOf(filters.strengthBar).getOnSeekBarChangeListener().onStopTrackingTouch(filters.strengthBar);
        // The strength view is confirmed first and then the filter menu; this order closes both
        // menus.
        filters.strengthView.findViewById(R.id.menu_confirm).performClick();
        filters.getView().findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(2);

        // the first effect at the playhead
        editor.findViewById(R.id.edit_toolbar_effect).performClick();
        VideoEditActivityTest.settle(2);
        editor.currentMenu.getView().findViewById(R.id.effect_add).performClick();
        VideoEditActivityTest.settle(2);
        // Item 0 of the effect list is chosen, which matches VideoEffect.all()[0] in the last
        // assertion.
        VideoEffectPickTest.list(editor.currentMenu.getView(), R.id.video_effect_list).getChildAt(0).performClick();
        VideoEditActivityTest.settle(2);

        VideoGLSurfaceView view = editor.videoView;
        // One draw call with no GL object is enough to fill renderInfo, which is read right after.
        view.onDrawFrame(null);
        int[] info = view.renderInfo;
        VideoBackground background = view.getVideoBg();
        // Slots 2 to 4 carry the three fields of the view's current background.
        assertEquals(background.a, info[2]);
        assertEquals(background.b, info[3]);
        assertEquals(background.c, info[4]);
        assertEquals(2, info[5]);
        // Slot 6 holds float bits: a strength of 40 arrives as 40 / 100 = 0.4, checked within
        // 0.001.
        assertEquals(0.4F, Float.intBitsToFloat(info[6]), 0.001F);
        // Slot 13 is 1 here, after exactly one effect was added.
        assertEquals(1, info[13]);
        // The effect id sits in the top byte of slot 15; the unsigned shift keeps an id above 127
        // from coming out negative.
        assertEquals(VideoEffect.all()[0].id, info[15] >>> 24);
    }
}
