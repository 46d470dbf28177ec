/*
 * Exercises the effect screen opened from the editor for one tile. The test picks a vignette,
 * moves its centre with a drag, and sets a slider. It then checks that confirm hands those
 * parameters back to that tile only. A second visit picks another preset and leaves with back, and
 * the tile must keep the parameters it had. Results are delivered by hand with receiveResult,
 * using the intent of the request the editor recorded.
 */
package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.IntentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.effect.EffectActivity;
import com.calvotor.style.daguerre.model.FilterParams;

import presets.PresetAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditEffectTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    /**
     * A one-step gesture starting at (10, 10). Only the offset matters to the handle, so the start
     * point is arbitrary.
     */
    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void effectScreenSetsTheTappedTilesParamsAndBackLeavesThem() throws Exception {
        EditActivity editor = EditActivityTest.open(EditActivityTest.photo("red.png", 0xFFFF0000),
                EditActivityTest.photo("blue.png", 0xFF0000FF));
        editor.tiles.get(1).performClick();
        editor.findViewById(R.id.edit_toolbar_effect).performClick();
        // peek reads the recorded request without taking it off the queue. Its intent is kept to
        // pair with the result later.
        Intent started = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // Launcher.next yields the screen the editor started, which is cast here to
        // EffectActivity.
        EffectActivity effect = (EffectActivity) Launcher.next(editor);
        EditActivityTest.settle();
        // The effect screen is laid out again so the strip's children and the preview size exist
        // before they are used.
        EditActivityTest.relayout(effect);
        // the picker asked for consent (not required) and started the ads: the banner loaded, none waits
        assertEquals(2, effect.getDaguerreApp().initState.get());
        assertTrue(effect.getDaguerreApp().adViews.isEmpty());

        // the strip lists the effects; the one the tile had (none) is chosen, and its thumbnail came back
        RecyclerView strip = effect.findViewById(R.id.effect_list_view);
        assertEquals(4, strip.getAdapter().getItemCount());
        // Child 0 is selected because the tile still has its default, no-effect parameters.
        assertTrue(strip.getChildAt(0).isSelected());
        // no effect yet: the preview shows the photo itself, and so does the first thumbnail
        assertSame(effect.sourceBitmap, ((BitmapDrawable) effect.previewImage.getDrawable()).getBitmap());
        // Only the presence of a drawable is checked: the thumbnail came back, whatever it shows.
        assertNotNull(((PresetAdapter.PresetViewHolder) strip.findViewHolderForAdapterPosition(0)).imageView.getDrawable());

        // vignette: its curve, its centre handle and its two sliders
        strip.getChildAt(1).performClick();
        assertEquals(1, effect.currentParams.curveMode);
        assertEquals(0.35f, effect.currentParams.curve.high, 0.001f);
        assertEquals(View.VISIBLE, effect.panThumb.getVisibility());
        assertEquals(View.VISIBLE, effect.adjustView.getVisibility());
        // The first slider opens at 60 for the vignette.
        assertEquals(60, effect.adjustSeekBars[0].getProgress());

        // dragging the centre a quarter of the preview to the right
        drag(effect.panThumb, effect.previewRect.width / 4, 0);
        assertEquals(0.75f, effect.currentParams.curve.low, 0.01f);
        assertEquals(0.5f, effect.currentParams.curve.mid, 0.01f);

        SeekBar darken = effect.adjustSeekBars[0];
        // The listener is called directly, as a user move to 80. The assertion shows progress maps
        // to centerX as 80 → 0.8.
        shadowOf(darken).getOnSeekBarChangeListener().onProgressChanged(darken, 80, true);
        assertEquals(0.8f, effect.currentParams.curve.centerX, 0.001f);
        // GL draws nothing here: the effect's render fails and the preview keeps the photo
        EditActivityTest.settle();
        // The preview still holds sourceBitmap, so a failed render leaves the shown photo as it
        // was.
        assertSame(effect.sourceBitmap, ((BitmapDrawable) effect.previewImage.getDrawable()).getBitmap());

        effect.findViewById(R.id.menu_confirm).performClick();
        assertTrue(effect.isFinishing());
        assertEquals(301, shadowOf(effect).getResultCode());
        Intent data = shadowOf(effect).getResultIntent();
        FilterParams result = IntentCompat.getParcelableExtra(data, "params", FilterParams.class);
        // The returned data is delivered to the editor under the intent of the request it made,
        // with the code the effect screen set.
        shadowOf(editor).receiveResult(started, 301, data);
        FilterParams tile = editor.getCollage().tiles[1].filterParams;
        assertEquals(result, tile);
        assertEquals(1, tile.curveMode);
        assertEquals(0.8f, tile.curve.centerX, 0.001f);
        // Tile 0 must still have curveMode 0, so the result reached only the tapped tile.
        assertEquals(0, editor.getCollage().tiles[0].filterParams.curveMode);

        // again for the same tile: a preset picked, then back returns nothing and the tile keeps its params
        editor.findViewById(R.id.edit_toolbar_effect).performClick();
        started = shadowOf(editor).peekNextStartedActivityForResult().intent;
        effect = (EffectActivity) Launcher.next(editor);
        EditActivityTest.settle();
        EditActivityTest.relayout(effect);
        // Reopening starts from the tile's stored parameters, so the vignette's curveMode is back.
        assertEquals(1, effect.currentParams.curveMode);
        ((RecyclerView) effect.findViewById(R.id.effect_list_view)).getChildAt(2).performClick();
        effect.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(effect.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effect).getResultCode());
        // Back sets no result intent, so null is what the editor receives.
        assertNull(shadowOf(effect).getResultIntent());
        shadowOf(editor).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(result, editor.getCollage().tiles[1].filterParams);
        // The tile's curveMode is not 2, so the preset picked before back never reached the tile.
        assertNotEquals(2, editor.getCollage().tiles[1].filterParams.curveMode);
    }
}
