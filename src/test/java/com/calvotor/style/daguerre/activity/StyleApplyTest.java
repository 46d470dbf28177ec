/*
 * Robolectric test showing that editor tiles display photos as the current style renders them.
 * With a red and a blue photo the editor starts on "grid_2_h"; the test checks each tile's bitmap
 * size against the request's maxSize and samples their colours, then picks the second entry of the
 * style strip. It confirms the request, the canvas tags and the tile bitmap all change to the
 * "grid_2_v" render while the red photo stays red.
 */
package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.recyclerview.widget.RecyclerView;

import app.style.StyleRequest;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives the tile bitmaps real pixels to sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleApplyTest {

    @Before
    public void setUp() {
        // Runs before the test, so the red and blue photos are registered in a freshly installed
        // provider.
        MediaStoreProvider.install();
    }

    static Bitmap shown(EditActivity editor, int tile) {
        // Assumes the tile shows a BitmapDrawable; the cast throws otherwise.
        return ((BitmapDrawable) editor.tiles.get(tile).getDrawable()).getBitmap();
    }

    @Test
    public void tilesShowThePhotosAsTheChosenStyleRendersThem() throws Exception {
        EditActivity editor = EditActivityTest.open(EditActivityTest.photo("red.png", 0xFFFF0000),
                EditActivityTest.photo("blue.png", 0xFF0000FF));
        StyleRequest first = editor.getStyleRequest();
        assertEquals("grid_2_h", first.style.styleKey);
        // each photo squared to the request's size on the load, then rendered back at its own 4:3
        Bitmap left = shown(editor, 0);
        assertEquals(first.maxSize, left.getWidth());
        // The shown bitmap is maxSize wide at a 4:3 ratio, so a maxSize of 1024 gives 1024×768.
        assertEquals(first.maxSize * 3 / 4, left.getHeight());
        assertEquals(0xFFFF0000, left.getPixel(left.getWidth() / 4, left.getHeight() / 2));
        // Tile 1 is sampled at the left tile's coordinates, so this assumes both tiles render at
        // the same size.
        assertEquals(0xFF0000FF, shown(editor, 1).getPixel(left.getWidth() / 4, left.getHeight() / 2));
        // The render request tag is kept so the later render can be shown to differ from it.
        Object firstRender = editor.canvasView.getTag(R.id.tag_key_style_render_req);

        editor.findViewById(R.id.edit_toolbar_style).performClick();
        // Relayout builds the style strip's rows, so its second child exists to be clicked.
        EditActivityTest.relayout(editor);
        ((RecyclerView) editor.findViewById(R.id.preview_list_view)).getChildAt(1).performClick();
        // The new style renders asynchronously, so settle runs before the request and tiles are
        // read.
        EditActivityTest.settle();
        StyleRequest second = editor.getStyleRequest();
        assertEquals("grid_2_v", second.style.styleKey);
        assertEquals("grid_2_v", editor.canvasView.getTag(R.id.tag_key_style_id));
        assertNotEquals(firstRender, editor.canvasView.getTag(R.id.tag_key_style_render_req));
        Bitmap top = shown(editor, 0);
        // A new bitmap object shows the tile was rendered again, not kept from the first style.
        assertNotSame(left, top);
        assertEquals(0xFFFF0000, top.getPixel(top.getWidth() / 4, top.getHeight() / 2));
    }
}
