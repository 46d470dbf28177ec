package com.calvotor.style.daguerre.activity;

import static com.calvotor.style.daguerre.activity.EditActivityTest.open;
import static com.calvotor.style.daguerre.activity.EditActivityTest.photo;
import static com.calvotor.style.daguerre.activity.EditActivityTest.relayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.GridView;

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
        grid.performItemClick(grid.getChildAt(index), index, index);
    }

    @Test
    public void pickedStickersAreLayersConfirmKeepsCancelDrops() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000));
        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        relayout(editor);

        // a vector sticker drawn from its SVG, a bitmap one from its image, a third of the canvas wide
        pick(editor, 0);
        pick(editor, 2);
        relayout(editor);
        List<GridSticker> added = stickers(editor);
        assertEquals(2, added.size());
        GridSticker star = added.get(0), dot = added.get(1);
        assertTrue(star.getSticker().isVector());
        assertTrue(star.getForeImageView().getDrawable() instanceof PictureDrawable);
        assertEquals(0xFFFFC107, star.getColor());
        assertTrue(dot.getForeImageView().getDrawable() instanceof BitmapDrawable);
        float third = editor.canvasView.getWidth() / 3f;
        assertEquals(third, star.container.getWidth(), third * 0.1f);

        editor.findViewById(R.id.menu_confirm).performClick();
        assertNull(editor.findViewById(R.id.sticker_grid_view));
        assertEquals(2, stickers(editor).size());

        // picked, then cancelled (back): only the one picked this time goes
        editor.findViewById(R.id.edit_toolbar_sticker).performClick();
        relayout(editor);
        pick(editor, 1);
        assertEquals(3, stickers(editor).size());
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertNull(editor.findViewById(R.id.sticker_grid_view));
        assertEquals(2, stickers(editor).size());
    }
}
