/*
 * Tests a text layer on the editor canvas. The test adds the layer, types into it, and sets its
 * font, colour, alignment, shadow and alpha through the menu's tabs. It moves, scales and turns it
 * with synthetic one- and two-finger touches. Confirm keeps all of it. A second visit changes the
 * text and colour and then leaves with back, which must restore the text, colour and transform
 * that confirm kept.
 */
package com.calvotor.style.daguerre.activity;

import static com.calvotor.style.daguerre.activity.EditActivityTest.open;
import static com.calvotor.style.daguerre.activity.EditActivityTest.photo;
import static com.calvotor.style.daguerre.activity.EditActivityTest.relayout;
import static com.calvotor.style.daguerre.activity.EditRetouchTest.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calvotor.daguerre.widget.GridText;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTextLayerTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    /**
     * Builds one MotionEvent with one pointer per coordinate pair. Pointer ids are 0 to n-1 in
     * array order, so a later event can move the same fingers by position.
     */
    static MotionEvent touch(int action, float[] xs, float[] ys) {
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = ys[i];
        }
        long t = SystemClock.uptimeMillis();
        // One down and event time, no meta or button state, and a precision of 1 on both axes.
        // Only the action and the coordinates vary between calls.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void addsStylesMovesTextConfirmKeepsCancelDrops() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000));
        editor.findViewById(R.id.edit_toolbar_text).performClick();
        relayout(editor);
        GridText text = editor.getTextLayer();
        assertSame(editor.canvasView, text.getParent());
        // a new layer sits at the centre of the canvas the menu leaves
        assertEquals(editor.canvasView.getHeight() / 2f, text.getTranslationY() + text.getHeight() / 2f, 1f);
        assertTrue(text.isEditing());
        text.getEditText().setText("Hello");

        // fonts: the tab confirms the typing, then a row sets its typeface
        editor.findViewById(R.id.tab_button2).performClick();
        relayout(editor);
        // Switching to the fonts tab ends the editing mode, so the typed text is committed before
        // styling.
        assertFalse(text.isEditing());
        ListView fonts = editor.findViewById(R.id.font_panel);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        Typeface before = text.getEditText().getTypeface();
        // Row 3's typeface must differ from the one the text had before.
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        assertNotEquals(before, text.getEditText().getTypeface());

        // colours
        editor.findViewById(R.id.tab_button3).performClick();
        relayout(editor);
        View swatch = ((LinearLayout) editor.findViewById(R.id.item_list)).getChildAt(5);
        swatch.performClick();
        int color = (Integer) swatch.getTag();
        assertEquals(color, text.getColor());
        assertEquals(color, text.getEditText().getCurrentTextColor());

        // alignment, shadow and alpha; the sliders shown at an alpha between two steps leave it as it is
        text.setContentAlpha(0.455f);
        editor.findViewById(R.id.tab_button4).performClick();
        relayout(editor);
        assertEquals(0.455f, text.getContentAlpha(), 0.0001f);
        editor.findViewById(R.id.text_align_center).performClick();
        slide(editor.findViewById(R.id.text_shadow_slider), 0.5f);
        slide(editor.findViewById(R.id.text_alpha_slider), 0.4f);
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getTextInfo().alignment);
        assertEquals(0.5f, text.getShadow(), 0.001f);
        assertEquals(0.4f, text.getEditText().getAlpha(), 0.001f);

        // one finger moves it, two scale it up and turn it a quarter
        float x = text.getTranslationX(), y = text.getTranslationY(), scale = text.getScaleX();
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {10}, new float[] {10}));
        // One finger moving from (10, 10) to (110, 60) must shift the layer by exactly (+100,
        // +50).
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {110}, new float[] {60}));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] {110}, new float[] {60}));
        assertEquals(x + 100, text.getTranslationX(), 0.5f);
        assertEquals(y + 50, text.getTranslationY(), 0.5f);
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {0}, new float[] {0}));
        // ACTION_POINTER_DOWN with index 1 in the action's pointer bits says the second finger
        // went down. The pair starts 100 apart on a horizontal line.
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {0, 100}, new float[] {0, 0}));
        // The second finger ends at (0, 200): the distance doubles from 100 to 200 and the line
        // turns from horizontal to vertical. That gives a scale of 2 × and a rotation of 90°.
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {0, 0}, new float[] {0, 200}));
        assertEquals(2 * scale, text.getScaleX(), 0.01f);
        assertEquals(90f, text.getRotation(), 0.01f);

        editor.findViewById(R.id.menu_confirm).performClick();
        relayout(editor);
        // The transform confirm keeps is saved so it can be compared after the cancelled visit.
        float[] kept = {text.getTranslationX(), text.getTranslationY(), text.getScaleX()};
        assertNull(editor.findViewById(R.id.font_panel));
        assertSame(editor.canvasView, text.getParent());
        assertEquals("Hello", text.getText());

        // selected and opened again: the changes are dropped on cancel (back)
        text.performClick();
        editor.findViewById(R.id.edit_toolbar_text).performClick();
        relayout(editor);
        assertSame(text, editor.getTextLayer());
        text.getEditText().setText("Bye");
        text.setColor(0xFF00FF00);
        editor.getOnBackPressedDispatcher().onBackPressed();
        relayout(editor);
        assertNull(editor.findViewById(R.id.font_panel));
        assertEquals("Hello", text.getText());
        assertEquals(color, text.getColor());
        // After back, the position and scale must match what confirm kept, and the layer stays on
        // the canvas.
        assertEquals(kept[0], text.getTranslationX(), 0.01f);
        assertEquals(kept[1], text.getTranslationY(), 0.01f);
        assertEquals(kept[2], text.getScaleX(), 0.001f);
        assertSame(editor.canvasView, text.getParent());
    }
}
