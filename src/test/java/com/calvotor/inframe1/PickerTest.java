package com.calvotor.inframe1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.activity.HomeActivity;
import com.calvotor.style.daguerre.activity.MainActivity;
import com.calvotor.style.daguerre.model.AssetBundle;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** MediaStore's files table as a device holds it, newest first: _id, media_type, width, height, duration */
    public static final class MediaProvider extends ContentProvider {
        static final Object[][] ROWS = {{3L, 1, 640, 480, 0L}, {2L, 3, 1920, 1080, 5000L}, {1L, 1, 800, 600, 0L}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                if (Arrays.asList(args).contains(row[1].toString())) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static MainActivity openPicker(int entry) throws Exception {
        HomeActivity home = (HomeActivity) Launcher.launch();
        home.findViewById(entry).performClick();
        return (MainActivity) Launcher.next(home);
    }

    /** The bundle the editor reads, after crossing a parcel as it does between activities */
    private static AssetBundle bundleOf(Intent intent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(intent.getBundleExtra("WARP_BUNDLE"));
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(AssetBundle.class.getClassLoader());
        return bundle.getParcelable("bundle", AssetBundle.class);
    }

    @Test
    public void collageModePicksPhotosForTheCollageEditor() throws Exception {
        MainActivity picker = openPicker(R.id.entry_collage);
        RecyclerView grid = picker.findViewById(R.id.media_grid);
        assertEquals(2, grid.getChildCount());
        picker.findViewById(R.id.confirm_button).performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());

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
        picker.findViewById(R.id.confirm_button).performClick();
        assertEquals(121, shadowOf(picker).getResultCode());
        AssetBundle bundle = shadowOf(picker).getResultIntent().getParcelableExtra("bundle", AssetBundle.class);
        assertEquals(clip.getUri(), bundle.getFirst().getUri());
        assertTrue(picker.isFinishing());
    }
}
