/*
 * Drives the media picker reached from the home screen's entries, against MediaStoreProvider
 * seeded with two photos and a clip. Collage mode lists only photos and sends the picks, in tap
 * order, to EditActivity inside a WARP_BUNDLE extra. Video mode lists every row and sends a clip
 * to VideoEditActivity, or returns it as a result when the video editor called. bundleOf reads the
 * bundle back through a Parcel, so the assets are checked as the editor receives them.
 */
package com.calvotor.inframe1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.activity.HomeActivity;
import com.calvotor.style.daguerre.activity.MainActivity;
import com.calvotor.style.daguerre.model.AssetBundle;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** MediaStore as a device holds it: two photos and, between them, a clip */
    @Before
    public void setUp() {
        // install clears the rows and Glide before any add, so the ids given below restart at 1.
        MediaStoreProvider.install();
        MediaStoreProvider.add(1, 800, 600, 0L, new File("1.png"));
        MediaStoreProvider.add(3, 1920, 1080, 5000L, new File("2.mp4"));
        // add puts each row first, giving ids 1, 2, 3 and grid order 3, 2, 1: photo id 3, the clip
        // id 2, then photo id 1.
        MediaStoreProvider.add(1, 640, 480, 0L, new File("3.png"));
    }

    private static MainActivity openPicker(int entry) throws Exception {
        HomeActivity home = (HomeActivity) Launcher.launch();
        home.findViewById(entry).performClick();
        // Launcher.next starts the intent that the entry click made the home screen start.
        return (MainActivity) Launcher.next(home);
    }

    /** The bundle the editor reads, after crossing a parcel as it does between activities */
    private static AssetBundle bundleOf(Intent intent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(intent.getBundleExtra("WARP_BUNDLE"));
        // The read must start from the beginning of what was written, and it needs AssetBundle's
        // class loader to rebuild the bundle.
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(AssetBundle.class.getClassLoader());
        return bundle.getParcelable("bundle", AssetBundle.class);
    }

    @Test
    public void collageModePicksPhotosForTheCollageEditor() throws Exception {
        MainActivity picker = openPicker(R.id.entry_collage);
        RecyclerView grid = picker.findViewById(R.id.media_grid);
        // There are two cells, photos 3 and 1, because the clip (media type 3) is left out in
        // collage mode.
        assertEquals(2, grid.getChildCount());
        picker.findViewById(R.id.confirm_button).performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Cell 1 is photo 1 and cell 0 is photo 3, so the bundle holds photo 1 first and photo 3
        // second, in tap order.
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.confirm_button).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        AssetBundle bundle = bundleOf(intent);
        assertEquals(2, bundle.getCount());
        PhotoAsset first = bundle.getAsset(0);
        assertEquals(Uri.parse("content://media/external/images/media/1"), first.getUri());
        assertFalse(first.isVideo());
        assertEquals(800f, first.getSize().width, 0f);
        assertEquals(600f, first.getSize().height, 0f);
        assertEquals(Uri.parse("content://media/external/images/media/3"), bundle.getAsset(1).getUri());
    }

    @Test
    public void videoModePicksClipsForTheVideoEditorOrReturnsThemToIt() throws Exception {
        MainActivity picker = openPicker(R.id.entry_video);
        RecyclerView grid = picker.findViewById(R.id.media_grid);
        // All three rows show in video mode, and cell 1 is the clip, id 2.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.confirm_button).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        PhotoAsset clip = bundleOf(intent).getFirst();
        assertEquals(Uri.parse("content://media/external/video/media/2"), clip.getUri());
        assertTrue(clip.isVideo());
        assertEquals(5000L, clip.duration);

        // Asked by the video editor for more clips (request 120): the picks go back as result 121
        shadowOf(picker).setCallingActivity(new ComponentName(picker, VideoEditActivity.class));
        // The clip is still picked, so this confirm hands it back rather than starting another
        // editor.
        picker.findViewById(R.id.confirm_button).performClick();
        assertEquals(121, shadowOf(picker).getResultCode());
        // The result carries the bundle directly under the key bundle, not wrapped in WARP_BUNDLE.
        AssetBundle bundle = shadowOf(picker).getResultIntent().getParcelableExtra("bundle", AssetBundle.class);
        assertEquals(clip.getUri(), bundle.getFirst().getUri());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickedCellsShowTheirCheckMark() throws Exception {
        MainActivity picker = openPicker(R.id.entry_collage);
        RecyclerView grid = picker.findViewById(R.id.media_grid);
        View cell = grid.getChildAt(1);
        assertEquals(View.GONE, cell.findViewById(R.id.media_check).getVisibility());
        cell.performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.media_check).getVisibility());

        // a cell bound again keeps the mark of its photo
        grid.getAdapter().notifyDataSetChanged();
        shadowOf(picker.getMainLooper()).idle();
        // Measuring and laying out the grid at 1080 by 1920 rebinds the cells that the data change
        // marked stale.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.media_check).getVisibility());
        // Cell 0, photo 3, was never picked, so the mark follows the photo and not the reused
        // view.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.media_check).getVisibility());

        // Tapping a picked cell again unpicks it and hides the mark.
        grid.getChildAt(1).performClick();
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.media_check).getVisibility());
    }
}
