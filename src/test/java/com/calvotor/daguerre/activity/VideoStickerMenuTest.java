/*
 * Drives the video editor's sticker menu on an audio file, adding both stickers of the bundled
 * pack as free layers and reading their drawn pixels. tap(...) opens the menu, checks that the
 * first pack page holds two items, clicks one, and returns the layer that was appended last to
 * editor.freeLayers. middle(...) draws a layer into a bitmap of its own size and samples its
 * centre. Native graphics mode is set on the class so Canvas drawing produces real pixel colours
 * for these checks. After a seek past 500 ms the second sticker shows another frame, and the menu
 * left showing is the layer list with both layers.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.widget.GridSticker;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import t7.VideoStickerFragment;

/** The video editor's sticker menu, from home -> picker -> video editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoStickerMenuTest {

    /**
     * Runs before every test, so the media provider is in place before open(...) is called.
     */
    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    /** Opens the sticker menu and taps the bundled pack's sticker at position: the layer it adds. */
    static GridSticker tap(VideoEditActivity editor, int position) throws Exception {
        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        VideoEditActivityTest.settle(2);
        assertTrue(editor.currentMenu instanceof VideoStickerFragment);
        RecyclerView packs = editor.currentMenu.getView().findViewById(R.id.pkg_list_view);
        // Each pack is itself a page laid out as a RecyclerView, so the view at position 0 of the
        // pack list is cast to that type.
        RecyclerView page = (RecyclerView) packs.getLayoutManager().findViewByPosition(0);
        assertEquals(2, page.getAdapter().getItemCount());
        ImageView preview = (ImageView) page.getLayoutManager().findViewByPosition(position);
        // The preview must already have its drawable before it is clicked, which shows the pack's
        // images loaded.
        assertNotNull(preview.getDrawable());
        preview.performClick();
        VideoEditActivityTest.settle(2);
        // The last layer is the one this tap added, since both taps in the test append in order.
        return (GridSticker) editor.freeLayers.get(editor.freeLayers.size() - 1);
    }

    /** The colour at the middle of the layer as it draws. */
    static int middle(GridSticker layer) {
        Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        // Integer halves pick the centre pixel: a layer of 101 by 101 is sampled at (50, 50).
        return bitmap.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
    }

    @Test
    public void aTapAddsTheBundledStickerAsALayerThatDrawsAndAnimates() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));

        // The two stickers are told apart by colour: the square draws 0xFF3080E0 at its centre and
        // the circle draws 0xFF30C060.
        GridSticker square = tap(editor, 0);
        assertEquals(0xFF3080E0, middle(square));
        GridSticker circle = tap(editor, 1);
        assertEquals(0xFF30C060, middle(circle));
        // its second frame from 500 ms on
        editor.seekTo(0, 0, 0, 600L);
        VideoEditActivityTest.settle(editor);
        assertEquals(0xFFE08030, middle(circle));

        // the layer list lists both
        assertTrue(editor.currentMenu instanceof v7.LayerFragment);
        RecyclerView list = VideoEffectPickTest.list(editor.currentMenu.getView(), R.id.free_layer_list);
        // Both tapped stickers are listed, so the list has two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 shows the layer's class name as its label.
        assertEquals("GridSticker", ((TextView) list.getChildAt(1).findViewById(R.id.layer_name)).getText().toString());
    }
}
