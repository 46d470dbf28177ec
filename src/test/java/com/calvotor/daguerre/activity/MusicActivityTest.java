/*
 * Drives the music screen from the video editor through the device's song list. localMusic
 * registers one song, opens the editor, follows its music button into MusicActivity, grants the
 * audio permission and waits for the list adapter. The first test checks the row's title and
 * duration, play and pause by tap, and leaving by back with no result. The second checks that a
 * song started before the activity was stopped and restarted can still be used, finishing with
 * result code 402.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so localMusic adds its song to an installed provider.
        MediaStoreProvider.install();
    }

    /** Opens the music screen from the editor on the device's list, which holds one song */
    static MusicActivity localMusic() throws Exception {
        // 185000 ms is 3 minutes 5 seconds, which the first test expects to see as "3:05".
        MediaStoreProvider.add(2, 0, 0, 185000L, VideoEditActivityTest.clipFile("Morning Walk.wav"));
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));

        editor.findViewById(R.id.edit_toolbar_music).performClick();
        // The editor starts the music screen for a result with request code 401; peeking leaves
        // the intent queued for Launcher.next.
        assertEquals(401, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        MusicActivity music = (MusicActivity) Launcher.next(editor);

        // the local list asks for the audio permission; the user grants it
        music.findViewById(R.id.music_type_local).performClick();
        // The test grants the requested permission in the shadow application and then delivers the
        // result by calling onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(music).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        music.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // Polls for up to 200 settle steps until the list has an adapter, stopping early once it
        // is set; if it never is, the callers' assertions fail.
        for (int i = 0; i < 200 && music.localMusicList.getAdapter() == null; i++) {
            VideoEditActivityTest.settle(1);
        }
        return music;
    }

    @Test
    public void listsTheDevicesMusicFromTheVideoEditor() throws Exception {
        MusicActivity music = localMusic();
        assertEquals(View.VISIBLE, music.localMusicList.getVisibility());
        assertEquals(1, music.localMusicList.getAdapter().getItemCount());
        // More settling lets the list lay out so findViewByPosition(0) returns a row.
        VideoEditActivityTest.settle(3);
        View row = music.localLayoutManager.findViewByPosition(0);
        assertNotNull(row);
        assertEquals("Morning Walk", ((TextView) row.findViewById(R.id.music_title)).getText().toString());
        assertEquals("3:05", ((TextView) row.findViewById(R.id.duration_label)).getText().toString());

        // a tap plays the song, a second tap pauses it; the row's icons follow the player
        row.findViewById(R.id.main_content).performClick();
        VideoEditActivityTest.settle(3);
        assertTrue(music.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, row.findViewById(R.id.use_button).getVisibility());
        // The play icon is selected while playback has not ended; comparing against the state
        // keeps the check valid if the short clip has already finished.
        assertEquals(music.player.getPlaybackState() != Player.STATE_ENDED,
                row.findViewById(R.id.play_button).isSelected());
        row.findViewById(R.id.main_content).performClick();
        VideoEditActivityTest.settle(3);
        assertFalse(music.player.getPlayWhenReady());
        assertFalse(row.findViewById(R.id.play_button).isSelected());

        // back leaves the screen without music
        music.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(music.isFinishing());
        // No result intent means the editor receives no music.
        assertEquals(null, shadowOf(music).getResultIntent());
    }

    @Test
    public void aSongPlayedBeforeTheScreenWasLeftIsTakenOnReturn() throws Exception {
        MusicActivity music = localMusic();
        VideoEditActivityTest.settle(3);
        View row = music.localLayoutManager.findViewByPosition(0);
        row.findViewById(R.id.main_content).performClick();
        VideoEditActivityTest.settle(3);
        // another app comes in front and goes again; the row still shows its use button
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stop, restart and start are called in the order Android uses when an activity comes back
        // to the front, with no pause or resume.
        instrumentation.callActivityOnStop(music);
        instrumentation.callActivityOnRestart(music);
        instrumentation.callActivityOnStart(music);
        row.findViewById(R.id.use_button).performClick();
        // 402 is the result code the editor also receives, with a "music" extra, in the other
        // music tests.
        assertEquals(402, shadowOf(music).getResultCode());
        assertTrue(music.isFinishing());
    }
}
