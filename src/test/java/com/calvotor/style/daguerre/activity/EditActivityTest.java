/*
 * Tests the collage editor, reached as a user would: home, then the picker in collage mode, then
 * the photos picked and confirmed. Each photo is a 120 by 90 PNG written at run time and
 * registered in MediaStoreProvider, which setUp empties before every test. Native graphics mode
 * makes drawing real, so thumbnails, blurred backgrounds and screenshots can be checked pixel by
 * pixel. Glide loads off the main thread, so settle alternates real sleeps with looper time, and
 * relayout measures the window again after a menu opens or closes. The tests cover the frame
 * chosen for the photo count and the style, ratio, border and background menus, each with cancel,
 * confirm or back.
 */
package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.collage.CollageFrameTile;
import app.collage.CollageLayout;
import app.style.StyleThumbnailTask;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.adapter.HorizontalAdapter;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.frame.ColorPalette;
import com.calvotor.style.daguerre.frame.FrameFragment;
import com.calvotor.style.daguerre.style.BackgroundInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /** A photo in MediaStore: a PNG of one colour, written at run time; gives its id. */
    static long photo(String name, int color) throws Exception {
        // The file is written to the cache directory so the provider's openFile can open it from
        // the row added at the end.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The bitmap size matches the width and height given to the row, so the size the editor is
        // told is the real one.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        // the left half in the colour, the right half white: a blur shows at the edge between them
        canvas.clipRect(0, 0, 60, 90);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Media type 1 marks it as a photo, so the collage-mode picker lists it.
        return MediaStoreProvider.add(1, 120, 90, 0L, file);
    }

    /** Lets Glide's threads deliver while the main looper runs. */
    static void settle() throws InterruptedException {
        // Thirty rounds give about 600 ms of real time for the loading threads and 1.5 s of looper
        // time to run what they post back.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lays the window out again, as the next frame would. */
    static void relayout(Activity activity) {
        // Posted work runs first, so the measure sees the views as the last change left them.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // EXACTLY at the current size keeps the window as it is, but makes every child measure
        // again after a menu is added or removed.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    @Before
    public void setUp() {
        // Each test starts with no rows and a new Glide, so photo ids restart at 1.
        MediaStoreProvider.install();
    }

    /** Home -> picker in collage mode, the given photos picked -> editor. */
    static EditActivity open(long... ids) throws Exception {
        Activity home = Launcher.launch();
        home.findViewById(R.id.entry_collage).performClick();
        MainActivity picker = (MainActivity) Launcher.next(home);
        // The cells are tapped in the order of the ids, which is the order the photos reach the
        // editor in.
        MediaStoreProvider.pick(picker, ids);
        picker.findViewById(R.id.confirm_button).performClick();
        EditActivity editor = (EditActivity) Launcher.next(picker);
        // settle lets the tile images load before any test reads the tiles' drawables.
        settle();
        return editor;
    }

    @Test
    public void opensPickedPhotosInTheirTiles() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));

        CollageLayout collage = editor.getCollage();
        // Two photos open the frame grid_2_h, while one photo opens grid_1, as the last test
        // checks.
        assertEquals("grid_2_h", editor.frameKey);
        assertEquals(2, editor.tiles.size());
        assertEquals(2, editor.canvasView.getChildCount());
        assertNotNull(editor.tiles.get(0).getDrawable());
        assertNotNull(editor.tiles.get(1).getDrawable());
        // a square canvas with the border on both sides and the gap on both sides of the middle
        assertEquals(collage.canvasSize.width, collage.canvasSize.height, 0.01f);
        CollageFrameTile left = collage.tiles[0], right = collage.tiles[1];
        // The right tile's outer margin is the canvas width less its right edge. Being equal to
        // the left tile's originX, it shows the border is the same on both sides.
        float rightBorder = collage.canvasSize.width - right.bounds.originX - right.bounds.width;
        assertEquals(left.bounds.originX, rightBorder, 1f);
        assertEquals(collage.border, left.bounds.originY, 1f);
        // The distance from the left tile's right edge to the right tile's left edge is two gaps,
        // one on each side of the middle.
        assertEquals(2 * collage.gap, right.bounds.originX - left.bounds.originX - left.bounds.width, 1f);

        // next to the resources APK, in the build directory
        Properties config = new Properties();
        config.load(EditActivityTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        // Robolectric's test_config.properties on the class path names the resources APK, and the
        // screenshot goes to that file's directory.
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        Launcher.screenshot(editor, new File(buildDir, "editor-two-photos.png").getPath());
    }

    @Test
    public void styleStripReLaysTheCollageAndCancelGoesBack() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));
        editor.findViewById(R.id.edit_toolbar_style).performClick();
        // The strip needs a layout pass before it has view holders to find or children to click.
        relayout(editor);
        RecyclerView strip = editor.findViewById(R.id.preview_list_view);
        assertEquals(2, strip.getAdapter().getItemCount());
        // the first style's thumbnail, drawn on the app scheduler: its left tile in the first colour
        DaguerreApp.instance.scheduler.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumb = ((HorizontalAdapter.ImageTextCellHolder) strip.findViewHolderForAdapterPosition(0)).imageView;
        Bitmap thumbnail = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The sample point, a quarter across and half down, lies inside the left tile of a
        // side-by-side thumbnail.
        assertEquals(StyleThumbnailTask.COLORS[0], thumbnail.getPixel(thumbnail.getWidth() / 4, thumbnail.getHeight() / 2));

        strip.getChildAt(1).performClick();
        assertEquals("grid_2_v", editor.frameKey);
        CollageFrameTile top = editor.getCollage().tiles[0], bottom = editor.getCollage().tiles[1];
        assertEquals(top.bounds.originX, bottom.bounds.originX, 0.01f);
        // In grid_2_v the tiles are stacked: both share the same originX, and the bottom tile
        // starts below the top tile's lower edge.
        assertTrue(bottom.bounds.originY > top.bounds.originY + top.bounds.height);
        editor.findViewById(R.id.menu_cancel).performClick();
        // Cancel puts back the frame the menu opened with.
        assertEquals("grid_2_h", editor.frameKey);

        editor.findViewById(R.id.edit_toolbar_style).performClick();
        relayout(editor);
        ((RecyclerView) editor.findViewById(R.id.preview_list_view)).getChildAt(1).performClick();
        editor.findViewById(R.id.menu_confirm).performClick();
        assertEquals("grid_2_v", editor.frameKey);
        // Confirm keeps the new frame and removes the style strip.
        assertNull(editor.findViewById(R.id.preview_list_view));
        // with the menu gone the collage is fitted to the whole area again
        relayout(editor);
        View area = editor.findViewById(R.id.edit_canvas_container);
        // The ratio is still 1:1, so the fitted canvas is as wide as the area's shorter side.
        assertEquals(Math.min(area.getWidth(), area.getHeight()), editor.canvasView.getWidth());
    }

    @Test
    public void ratioMenuReshapesTheCanvasAndCancelRestoresIt() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));
        editor.findViewById(R.id.edit_toolbar_ratio).performClick();
        // idle lets the menu fragment be attached before its ratio buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.ratio_16_9).performClick();
        CollageLayout wide = editor.getCollage();
        assertEquals(16f / 9f, wide.canvasSize.width / wide.canvasSize.height, 0.01f);
        // The canvas view's height and the tile's width are the layout's float sizes rounded to
        // pixels.
        assertEquals(Math.round(wide.canvasSize.height), editor.canvasView.getLayoutParams().height);
        assertEquals(Math.round(wide.tiles[1].bounds.width), editor.tiles.get(1).getLayoutParams().width);

        editor.findViewById(R.id.ratio_4_5).performClick();
        editor.findViewById(R.id.menu_cancel).performClick();
        // Cancel undoes both the 16:9 and the 4:5 picks, so the index goes back to 0 and the
        // canvas is square again.
        assertEquals(0, editor.getRatioIndex());
        assertEquals(1f, editor.getCollage().canvasSize.width / editor.getCollage().canvasSize.height, 0.01f);
        assertNull(editor.findViewById(R.id.ratio_list_view));

        editor.findViewById(R.id.edit_toolbar_ratio).performClick();
        editor.findViewById(R.id.ratio_3_4).performClick();
        editor.findViewById(R.id.menu_confirm).performClick();
        // Confirm keeps 3:4, which is index 3 in the menu's order.
        assertEquals(3, editor.getRatioIndex());
    }

    @Test
    public void borderMenuChangesTheCollageAndCancelRestoresIt() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));
        // The opening values, taken with no menu open, are what cancel must bring back.
        float border = editor.getCollage().border, gap = editor.getCollage().gap;
        float unit = com.bumptech.glide.e_2.l(editor, 30f);

        // the menu takes room, so the collage is fitted smaller
        editor.findViewById(R.id.edit_toolbar_border).performClick();
        relayout(editor);
        CollageLayout collage = editor.getCollage();
        // The border scales down with the smaller canvas.
        assertTrue(collage.border < border);
        ((SeekBar) editor.findViewById(R.id.border_seek_bar)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.spacing_seek_bar)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.corner_radius_seek_bar)).setProgress(50);
        // At full progress the border equals unit and the spacing bar gives half of it as the gap.
        // The corner bar at 50 gives a ratio of 0.5.
        assertEquals(unit, collage.border, 0.01f);
        assertEquals(unit / 2, collage.gap, 0.01f);
        assertEquals(0.5f, editor.getCornerRatio(), 0.001f);
        // The tile's left margin is the border rounded to whole pixels.
        assertEquals(Math.round(unit), ((FrameLayout.LayoutParams) editor.tiles.get(0).getLayoutParams()).leftMargin);

        // cancel, and the collage fitted to the whole area again: exactly the values it opened with
        editor.findViewById(R.id.menu_cancel).performClick();
        relayout(editor);
        assertEquals(border, editor.getCollage().border, 1e-4f);
        assertEquals(gap, editor.getCollage().gap, 1e-4f);
        // Cancel also puts the corner ratio back to 0 and closes the menu.
        assertEquals(0f, editor.getCornerRatio(), 0.001f);
        assertNull(editor.findViewById(R.id.border_seek_bar));

        editor.findViewById(R.id.edit_toolbar_border).performClick();
        ((SeekBar) editor.findViewById(R.id.border_seek_bar)).setProgress(50);
        editor.findViewById(R.id.menu_confirm).performClick();
        // Border progress 50 gives half of unit, so the border grows linearly with the bar: 100
        // gives unit and 50 gives unit / 2.
        assertEquals(unit / 2, editor.getCollage().border, 0.01f);
    }

    @Test
    public void backgroundMenuSetsColourGradientAndBlur() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000), photo("blue.png", 0xFF0000FF));
        editor.findViewById(R.id.edit_toolbar_bg).performClick();
        // The menu fragment sits in edit_menu_container, and selectTab switches between its
        // panels.
        FrameFragment menu = (FrameFragment) editor.getSupportFragmentManager().findFragmentById(R.id.edit_menu_container);

        ViewGroup colors = editor.findViewById(R.id.color_panel).findViewById(R.id.item_list);
        colors.getChildAt(3).performClick();
        // The swatch's colour comes from the resource id in ColorPalette.colors at the same index.
        int colour = editor.getColor(ColorPalette.colors[3]);
        assertEquals(colour, ((ColorDrawable) editor.canvasView.getBackground()).getColor());
        assertEquals(BackgroundInfo.TYPE_SOLID_COLOR, editor.getBackground().getType());

        menu.selectTab(1);
        ViewGroup gradients = editor.findViewById(R.id.gradient_panel).findViewById(R.id.item_list);
        gradients.getChildAt(2).performClick();
        assertTrue(editor.canvasView.getBackground() instanceof GradientDrawable);
        // A gradient background keeps the second colour of its palette pair as its extra.
        assertEquals(editor.getColor(ColorPalette.gradients[2][1]), editor.getBackground().getExtra());

        menu.selectTab(0);
        ((SeekBar) editor.findViewById(R.id.frame_blur_seekbar)).setProgress(20);
        // settle is needed before the background shows the level 20 blur.
        settle();
        assertEquals(BackgroundInfo.TYPE_FILTER, editor.getBackground().getType());
        assertEquals(20, editor.getBackground().getValue());
        // the first photo, blurred more at a higher level: its edge spreads
        Bitmap soft = drawn(editor.canvasView.getBackground());
        ((SeekBar) editor.findViewById(R.id.frame_blur_seekbar)).setProgress(1);
        settle();
        Bitmap sharp = drawn(editor.canvasView.getBackground());
        // At level 1 the sample pixel near the red half's edge stays pure red, while at level 20
        // the blur changes it.
        assertEquals(0xFFFF0000, sharp.getPixel(45, 50));
        assertTrue(soft.getPixel(45, 50) != sharp.getPixel(45, 50));

        editor.findViewById(R.id.menu_confirm).performClick();
        // Confirm closes the menu and keeps the blurred background.
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.edit_menu_container));
        assertEquals(BackgroundInfo.TYPE_FILTER, editor.getBackground().getType());

        // a gradient picked, then backed out of: the opening background comes back
        BackgroundInfo opening = editor.getBackground();
        editor.findViewById(R.id.edit_toolbar_bg).performClick();
        ((FrameFragment) editor.getSupportFragmentManager().findFragmentById(R.id.edit_menu_container)).selectTab(1);
        ((ViewGroup) editor.findViewById(R.id.gradient_panel).findViewById(R.id.item_list)).getChildAt(2).performClick();
        assertEquals(BackgroundInfo.TYPE_GRADIENT, editor.getBackground().getType());
        // Back with the menu open closes it and discards the gradient.
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.edit_menu_container));
        // assertSame checks that the very object held before the menu opened comes back, not an
        // equal copy.
        assertSame(opening, editor.getBackground());
    }

    /** The drawable drawn into a 100 x 100 bitmap. */
    static Bitmap drawn(Drawable drawable) {
        // A fixed 100 by 100 size lets pixel positions be compared across drawings.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void backClosesAnOpenMenuThenLeavesTheEditor() throws Exception {
        EditActivity editor = open(photo("red.png", 0xFFFF0000));
        assertEquals("grid_1", editor.frameKey);
        editor.findViewById(R.id.edit_toolbar_ratio).performClick();
        editor.findViewById(R.id.ratio_16_9).performClick();
        // Back with the ratio menu open acts as cancel: the 16:9 pick is dropped and the editor
        // stays.
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertNull(editor.findViewById(R.id.ratio_list_view));
        assertEquals(0, editor.getRatioIndex());
        assertFalse(editor.isFinishing());
        // With no menu open, back leaves the editor.
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
