/*
 * Runs the editor's save path against the DeviceMedia shadows for extraction, codecs, EGL, muxing
 * and mixing, which record what the export produces: the muxed track types, the sample times and
 * the PCM fed to the encoder. Each test opens an edit through VideoEditActivityTest, describes its
 * sources to DeviceMedia, saves, and checks the outcome. The outcome is either the share screen
 * plus a file under the video folder, or an error dialog with no file.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvotor.inframe1.DeviceMedia;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Extractor.class, DeviceMedia.Codec.class, DeviceMedia.Egl.class,
        DeviceMedia.EglExt.class, DeviceMedia.Muxer.class, DeviceMedia.Mixer.class})
public class VideoExportTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
        // Both installs run before each test. The DeviceMedia records read below are filled by the
        // export that follows.
        DeviceMedia.install();
    }

    /** Saves the edit and waits until the editor has the export's answer (at most 60 s). */
    static Intent save(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.edit_title_save).performClick();
        Intent started = null;
        // Stops at the first started activity or the first AlertDialog, whichever comes first,
        // within 1500 rounds. The result is null when the dialog, or the limit, ended the wait.
        for (int i = 0; i < 1500 && started == null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            VideoEditActivityTest.settle(1);
            started = shadowOf(editor).getNextStartedActivity();
        }
        return started;
    }

    static File[] saved() {
        File[] files = new File(FileStorage.getBasePath(), "video").listFiles();
        // listFiles returns null when the video folder does not exist, so an empty array then
        // means nothing was saved.
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesTwoClipsWithTheirSound() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"), VideoEditActivityTest.video("b.wav"));
        for (int i = 0; i < 2; i++) {
            // Each clip's play URI is described to DeviceMedia with the same 8000 ms length the
            // provider registered.
            DeviceMedia.media(editor.getTagAt(i).getPlayUri(), 8000L, 2, true, true);
        }
        Intent share = save(editor);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("share", share.getStringExtra("source"));
        // A completed save clears the unsaved flag.
        assertFalse(editor.hasUnsavedChanges);
        assertEquals(2, DeviceMedia.muxedTracks.size());
        assertTrue(DeviceMedia.muxedTracks.contains("video/avc"));
        assertTrue(DeviceMedia.muxedTracks.contains("audio/mp4a-latm"));
        // both tracks run from the start to the end of the 16 s edit
        for (int track = 0; track < 2; track++) {
            long first = Long.MAX_VALUE;
            long last = 0;
            // In each sample, element 0 is the track index and element 1 the time. first and last
            // collect the earliest and latest times on that track.
            for (long[] sample : DeviceMedia.muxedSamples) {
                if (sample[0] == track) {
                    first = Math.min(first, sample[1]);
                    last = Math.max(last, sample[1]);
                }
            }
            assertEquals(0L, first);
            // 16000000 µs is the 16 s edit. The last sample time may fall up to 600000 µs (0.6 s)
            // either side of it.
            assertEquals(16000000L, last, 600000L);
        }
        assertEquals(1, saved().length);
        assertTrue(saved()[0].length() > 0);
    }

    @Test
    public void showsTheErrorWhenASourceCannotBeRead() throws Exception {
        File clip = VideoEditActivityTest.clipFile("a.wav");
        VideoEditActivity editor = VideoEditActivityTest.open(MediaStoreProvider.add(3, 640, 480, 8000L, clip));
        DeviceMedia.media(editor.getTagAt(0).getPlayUri(), 8000L, 2, true, true);
        // The file is deleted after the editor has loaded the clip, so the source fails only at
        // export time.
        clip.delete();
        // save returns null because the wait ended on the error dialog rather than a started
        // screen.
        assertEquals(null, save(editor));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_title_video_save_error),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(0, saved().length);
    }

    @Test
    public void mixesMusicOverClipSound() throws Exception {
        // a song of the device's music over two clips, handed back by the music screen
        VideoEditActivity editor = MusicMenuTest.withMusic(VideoEditActivityTest.video("a.wav"), VideoEditActivityTest.video("b.wav"));
        // Each source gets a constant sample level: 10000 for the first clip, 32000 for the second
        // and 30000 for the song.
        DeviceMedia.level(editor.getTagAt(0).getPlayUri(), 10000);
        DeviceMedia.level(editor.getTagAt(1).getPlayUri(), 32000);
        DeviceMedia.level(editor.getMusicTag(0).getPlayUri(), 30000);
        ((SeekBar) editor.findViewById(R.id.video_volume)).setProgress(30);
        ((SeekBar) editor.findViewById(R.id.music_volume)).setProgress(80);
        editor.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(editor);
        Intent share = save(editor);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, DeviceMedia.muxedTracks.size());
        assertTrue(DeviceMedia.muxedTracks.contains("video/avc"));
        assertTrue(DeviceMedia.muxedTracks.contains("audio/mp4a-latm"));
        assertEquals(1, saved().length);
        assertTrue(saved()[0].length() > 0);
        // each level scaled by its volume out of 32767: the clips' sound at 30 %, the music at 80 %
        int video = Math.round(32767f * 0.3f);
        int music = 30000 * Math.round(32767f * 0.8f) / 32767;
        // With integer division the first clip gives 10000 × 9830 / 32767 = 2999 and the song
        // 30000 × 26214 / 32767 = 24000, so the encoder must see 26999. The second clip gives
        // 9599, and 9599 + 24000 = 33599 is above 32767.
        assertTrue(DeviceMedia.encoderInput.contains(10000 * video / 32767 + music));
        // the second clip and the music overflow 16 bits and are clipped
        assertTrue(DeviceMedia.encoderInput.contains(32767));
    }

    @Test
    public void savesClipSoundUnderASongThatHasNone() throws Exception {
        VideoEditActivity editor = MusicMenuTest.withMusic(VideoEditActivityTest.video("a.wav"));
        // The song is described with 0, false, false where the clips got 2, true, true. The export
        // must still mux two tracks, one of them audio from the clip.
        DeviceMedia.media(editor.getMusicTag(0).getPlayUri(), 8000L, 0, false, false);
        editor.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(editor);
        Intent share = save(editor);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, DeviceMedia.muxedTracks.size());
        assertTrue(DeviceMedia.muxedTracks.contains("audio/mp4a-latm"));
    }
}
