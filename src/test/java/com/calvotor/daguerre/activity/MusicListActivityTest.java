/*
 * Tests the list of tracks fetched from a server. A class rule keeps the server up for the class.
 * Each test goes from the editor to the music screen, taps the first attribute of the first page,
 * and lands in MusicListActivity. The first test checks the loaded rows and the error dialog when
 * the next page fails with the server stopped. It then follows a track's download and its
 * hand-back through both activities to the editor. The second test checks that a track whose file
 * the server lacks ends in the error dialog with 404 and leaves no cache file.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotor.daguerre.model.MusicInfo;
import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.MusicListActivity;

import java.io.File;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    @ClassRule
    public static final ExternalResource server = Launcher.standInServer();

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void listsTheServersTracksForAnAttributeAndHandsOneToTheEditor() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));
        editor.findViewById(R.id.edit_toolbar_music).performClick();
        MusicActivity music = (MusicActivity) Launcher.next(editor);

        // the first attribute of the first page: genre "Pop"
        VideoEditActivityTest.settle(3);
        // Attributes are laid out as children of each page view, hence the cast to ViewGroup.
        ViewGroup page = (ViewGroup) music.attributeLayoutManager.findViewByPosition(0);
        page.getChildAt(0).performClick();
        // The music screen also starts its child for a result with request code 401.
        assertEquals(401, shadowOf(music).peekNextStartedActivityForResult().requestCode);
        MusicListActivity list = (MusicListActivity) Launcher.next(music);
        assertEquals("Pop", ((TextView) list.findViewById(R.id.music_attr_title)).getText().toString());

        // Waits up to 250 settle steps for the first page of tracks, stopping once tracks is
        // non-empty.
        for (int i = 0; i < 250 && list.tracks.isEmpty(); i++) {
            VideoEditActivityTest.settle(1);
        }
        VideoEditActivityTest.settle(3);
        // two tracks and the next-page row
        assertEquals(2, list.tracks.size());
        // One more item than tracks, so the next-page row sits at position 2, the row tapped
        // below.
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        View row = list.layoutManager.findViewByPosition(1);
        assertNotNull(row);
        assertEquals("Long Road", ((TextView) row.findViewById(R.id.music_title)).getText().toString());
        assertEquals("Quiet Rooms", ((TextView) row.findViewById(R.id.music_details)).getText().toString());
        // Duration shows as minutes and two-digit seconds.
        assertEquals("3:05", ((TextView) row.findViewById(R.id.duration_label)).getText().toString());
        // the first track asks for credit
        assertEquals(View.VISIBLE,
                list.layoutManager.findViewByPosition(0).findViewById(R.id.copy_right_button).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.copy_right_button).getVisibility());

        // the next page does not load: the server is gone
        StandInServer.stop();
        // Tapping the last row asks for the next page, which fails with the server stopped.
        list.layoutManager.findViewByPosition(2).performClick();
        Dialog dialog = null;
        // Polls until the latest dialog is an AppCompat AlertDialog, passing over any other kind
        // of dialog that is latest in the meantime.
        for (int i = 0; i < 250 && !((dialog = ShadowDialog.getLatestDialog()) instanceof androidx.appcompat.app.AlertDialog); i++) {
            VideoEditActivityTest.settle(1);
        }
        assertTrue(dialog.isShowing());
        assertEquals(list.getString(R.string.dialog_title_load_music_error),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The failed page adds nothing.
        assertEquals(2, list.tracks.size());
        dialog.dismiss();

        // with the server back: play the first track, then use it
        StandInServer.start();
        list.layoutManager.findViewByPosition(0).findViewById(R.id.main_content).performClick();
        VideoEditActivityTest.settle(3);
        View use = list.layoutManager.findViewByPosition(0).findViewById(R.id.use_button);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        // Waits up to 250 steps for the download and hand-back to finish the activity.
        for (int i = 0; i < 250 && !list.isFinishing(); i++) {
            VideoEditActivityTest.settle(1);
        }
        // downloaded with progress, handed back as the music the video editor reads
        assertEquals(list.getString(R.string.loading) + " 100%",
                shadowOf(list.progressDialog).getMessage().toString());
        assertEquals(402, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // The track comes back as a Parcelable under the "music" key, the same key MusicMenuTest
        // gives the editor directly.
        MusicInfo track = (MusicInfo) result.getParcelableExtra("music");
        assertEquals("1001", track.mVideoId);
        assertTrue(track.isAvailable());

        // Results are passed on by hand. The music screen, given 401 and 402, finishes with 402
        // itself, and its result intent then goes to the editor.
        music.onActivityResult(401, 402, result);
        assertTrue(music.isFinishing());
        assertEquals(402, shadowOf(music).getResultCode());
        // Gives the shadow retriever a 1000 ms duration for the track's uri before the editor
        // receives it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(editor, track.getUri()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        editor.onActivityResult(401, 402, shadowOf(music).getResultIntent());
        assertEquals("1001", editor.musicInfo.mVideoId);
    }

    @Test
    public void aTrackTheServerLacksEndsInTheErrorDialogAndLeavesNoFile() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));
        editor.findViewById(R.id.edit_toolbar_music).performClick();
        MusicActivity music = (MusicActivity) Launcher.next(editor);
        VideoEditActivityTest.settle(3);
        ((ViewGroup) music.attributeLayoutManager.findViewByPosition(0)).getChildAt(0).performClick();
        MusicListActivity list = (MusicListActivity) Launcher.next(music);
        for (int i = 0; i < 250 && list.tracks.isEmpty(); i++) {
            VideoEditActivityTest.settle(1);
        }
        VideoEditActivityTest.settle(3);

        // "Long Road": its file is not on the server
        View row = list.layoutManager.findViewByPosition(1);
        row.findViewById(R.id.main_content).performClick();
        VideoEditActivityTest.settle(3);
        row.findViewById(R.id.use_button).performClick();
        Dialog dialog = null;
        for (int i = 0; i < 250 && !((dialog = ShadowDialog.getLatestDialog()) instanceof androidx.appcompat.app.AlertDialog); i++) {
            VideoEditActivityTest.settle(1);
        }
        assertTrue(dialog.isShowing());
        assertEquals(list.getString(R.string.dialog_title_load_music_error),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog message includes the HTTP status 404.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("404"));
        // The failure leaves the list open instead of finishing it.
        assertFalse(list.isFinishing());
        // A failed download must not leave a file at the track's cache path.
        assertFalse(new File(list.tracks.get(1).getCachePath()).exists());
    }
}
