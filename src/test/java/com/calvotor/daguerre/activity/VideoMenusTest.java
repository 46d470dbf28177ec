package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import y7.TransformFragment;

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
        SourceTag tag = editor.getCurrentTag();

        editor.findViewById(R.id.edit_toolbar_transform).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof TransformFragment);
        View menu = editor.currentMenu.getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ratio_panel).getVisibility());

        // ratio, flip and a quarter turn, then back: all restored
        menu.findViewById(R.id.ratio_16_9).performClick();
        assertEquals(R.id.ratio_16_9, editor.aspectRatioId);
        assertEquals(16F / 9F, editor.fitLayout.getRatio(), 0.001F);
        menu.findViewById(R.id.tab_button2).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.flip_panel).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ratio_panel).getVisibility());
        menu.findViewById(R.id.flip_h).performClick();
        assertTrue(tag.rotateMatrix.isMirrored());
        menu.findViewById(R.id.tab_button3).performClick();
        menu.findViewById(R.id.rotate90_cw).performClick();
        assertEquals(Math.PI / 2, Math.abs(tag.rotateMatrix.getRotation()), 0.001);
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
        assertEquals(25, scale.getProgress());
        drag(scale, 75);
        assertEquals(2.0F, tag.rotateMatrix.getScale(), 0.001F);
        menu.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(2);
        assertNull(editor.currentMenu);
        assertEquals(R.id.ratio_1_1, editor.aspectRatioId);
        assertEquals(1F, editor.fitLayout.getRatio(), 0.001F);
        assertEquals(2.0F, tag.rotateMatrix.getScale(), 0.001F);
        assertTrue(editor.hasUnsavedChanges);
    }

    /** Moves a seek bar as a user drag does. */
    static void drag(android.widget.SeekBar bar, int progress) throws Exception {
        java.lang.reflect.Method set = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal",
                int.class, boolean.class, boolean.class);
        set.setAccessible(true);
        set.invoke(bar, progress, true, false);
    }
}
