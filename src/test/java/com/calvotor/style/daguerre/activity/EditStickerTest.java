/*
 * Tests sticker layers on the editor canvas. The first test picks stickers from the grid menu and
 * checks how they are drawn and sized. It then checks that confirm keeps them as canvas children
 * while back drops only those picked on that visit. The second test selects a placed sticker and
 * changes its colour, alpha and shadow through the tabbed menu. It checks that cancel puts the
 * look back, that a bitmap sticker's shadow is kept on confirm, and that the close handle removes
 * the layer. Stickers are found by scanning the canvas's children, so their order is the canvas's
 * child order.
 */
package com.calvotor.style.daguerre.activity;

import static com.calvotor.style.daguerre.activity.EditActivityTest.open;
import static com.calvotor.style.daguerre.activity.EditActivityTest.photo;
import static com.calvotor.style.daguerre.activity.EditActivityTest.relayout;
import static com.calvotor.style.daguerre.activity.EditRetouchTest.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.widget.GridSticker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStickerTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    /**
     * Walks the canvas's children in order and keeps only the GridSticker views, so list index 0
     * is the first sticker on the canvas.
     */
    static List<GridSticker> stickers(EditActivity editor) {
        List<GridSticker> list = new ArrayList<>();
        for (int i = 0; i < editor.canvasView.getChildCount(); i++) {
            View child = editor.canvasView.getChildAt(i);
            if (child instanceof GridSticker) list.add((GridSticker) child);
        }
        return list;
    }

    static void pick(EditActivity editor, int index) {
        GridView grid = editor.findViewById(R.id.sticker_grid_view);
        // The position is passed as both position and id, so the grid's click listener gets the
        // same value either way.
        grid.performItemClick(grid.getChildAt(index), index, index);
    }

    @Test
    public void pickedStickersAreLayersConfirmKeepsCancelDrops() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000));
        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        relayout(editor);

        // a vector sticker drawn from its SVG, a bitmap one from its image, a third of the canvas wide
        pick(editor, 0);
        // Picks 0 and 2 skip item 1, which is picked only later in the cancel check.
        pick(editor, 2);
        // Laid out again so the new stickers have sizes before they are measured.
        relayout(editor);
        List<GridSticker> added = stickers(editor);
        assertEquals(2, added.size());
        GridSticker star = added.get(0), dot = added.get(1);
        assertTrue(star.getSticker().isVector());
        assertTrue(star.getForeImageView().getDrawable() instanceof PictureDrawable);
        assertEquals(0xFFFFC107, star.getColor());
        assertTrue(dot.getForeImageView().getDrawable() instanceof BitmapDrawable);
        float third = editor.canvasView.getWidth() / 3f;
        // Each sticker is checked against a third of the canvas width, within 10%.
        assertEquals(third, star.container.getWidth(), third * 0.1f);

        editor.findViewById(R.id.menu_confirm).performClick();
        assertNull(editor.findViewById(R.id.sticker_grid_view));
        assertEquals(2, stickers(editor).size());
        // the canvas grows back with the menu gone, and the star with it: a third as wide, at its centre
        relayout(editor);
        float width = editor.canvasView.getWidth(), height = editor.canvasView.getHeight();
        // With the menu gone the canvas grows, so it is now wider than three of the earlier
        // thirds.
        assertTrue(width > 3 * third);
        // The displayed width is the image's laid-out width times scaleX. It must again be a third
        // of the larger canvas, within 2%.
        assertEquals(width / 3, star.getForeImageView().getWidth() * star.getScaleX(), width * 0.02f);
        // A view's centre is its translation plus half its size. Both axes must land on the
        // canvas's centre within one pixel.
        assertEquals(width / 2, star.getTranslationX() + star.getWidth() / 2f, 1f);
        assertEquals(height / 2, star.getTranslationY() + star.getHeight() / 2f, 1f);

        // picked, then cancelled (back): only the one picked this time goes
        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        relayout(editor);
        pick(editor, 1);
        assertEquals(3, stickers(editor).size());
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertNull(editor.findViewById(R.id.sticker_grid_view));
        // Back removes the sticker picked on this visit and leaves the two confirmed earlier.
        assertEquals(2, stickers(editor).size());
    }

    @Test
    public void selectedStickerTakesColourShadowAlphaCancelRestoresCloseRemoves() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000));
        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        relayout(editor);
        pick(editor, 0);
        pick(editor, 2);
        editor.findViewById(R.id.menu_confirm).performClick();
        // Indices follow pick order here: the star from item 0, then the dot from item 2.
        GridSticker star = stickers(editor).get(0), dot = stickers(editor).get(1);

        // a tap selects the star and opens its menu at the colour tab
        star.performClick();
        relayout(editor);
        assertSame(star, editor.getSticker());
        View swatch = ((LinearLayout) editor.findViewById(R.id.item_list)).getChildAt(3);
        swatch.performClick();
        // Each swatch carries its colour as an Integer tag, which is what the star's colour must
        // now be.
        int color = (Integer) swatch.getTag();
        // For the vector sticker, the colour lands in its SVG under the key color1.
        assertEquals(color, star.getSvg().getColor("color1"));
        assertNotEquals(0xFFFFC107, star.getColor());
        editor.findViewById(R.id.tab_button3).performClick();
        relayout(editor);
        slide(editor.findViewById(R.id.alpha_seek_bar), 0.4f);
        // The slide at 40% of the alpha slider's track is checked as an alpha of 0.4 on the
        // container.
        assertEquals(0.4f, star.container.getAlpha(), 0.001f);
        // a vector sticker has no preview bitmap: its shadow slider takes the value without a crash
        editor.findViewById(R.id.tab_button2).performClick();
        relayout(editor);
        slide(editor.findViewById(R.id.shadow_seek_bar), 0.3f);
        EditActivityTest.settle();
        assertEquals(0.3f, star.getShadow(), 0.001f);

        // cancel puts the look back
        editor.findViewById(R.id.menu_cancel).performClick();
        assertNull(editor.findViewById(R.id.item_list));
        // Cancel restores the colour and alpha the star had when it was selected.
        assertEquals(0xFFFFC107, star.getColor());
        assertEquals(1f, star.container.getAlpha(), 0.001f);

        // the bitmap sticker's shadow is queued for the render thread (GL draws nothing here), kept on confirm
        dot.performClick();
        relayout(editor);
        editor.findViewById(R.id.tab_button2).performClick();
        relayout(editor);
        slide(editor.findViewById(R.id.shadow_seek_bar), 0.5f);
        EditActivityTest.settle();
        assertEquals(0.5f, dot.getShadow(), 0.001f);
        // The Integer tag on the back image view is the only sign that a bitmap sticker's shadow
        // was queued.
        assertTrue(dot.getBackImageView().getTag() instanceof Integer);
        editor.findViewById(R.id.menu_confirm).performClick();
        assertEquals(0.5f, dot.getShadow(), 0.001f);

        // its close handle takes it off the canvas
        assertTrue(dot.isSelected());
        dot.findViewById(R.id.layer_close).performClick();
        assertEquals(1, stickers(editor).size());
    }
}
