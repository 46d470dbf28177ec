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
import com.calvotor.style.daguerre.video.render.AudioRenderer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Extractor.class, DeviceMedia.Codec.class, DeviceMedia.Egl.class,
        DeviceMedia.EglExt.class, DeviceMedia.Muxer.class})
public class VideoExportTest {

    @Before
    public void setUp() {
        MediaStoreProvider.install();
        DeviceMedia.install();
    }

    /** Saves the edit and waits until the editor has the export's answer (at most 60 s). */
    static Intent save(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.edit_title_save).performClick();
        Intent started = null;
        for (int i = 0; i < 1500 && started == null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            VideoEditActivityTest.settle(1);
            started = shadowOf(editor).getNextStartedActivity();
        }
        return started;
    }

    static File[] saved() {
        File[] files = new File(FileStorage.getBasePath(), "video").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesTwoClipsWithTheirSound() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"), VideoEditActivityTest.video("b.wav"));
        for (int i = 0; i < 2; i++) {
            DeviceMedia.media(editor.getTagAt(i).getPlayUri(), 8000L, 2, true, true);
        }
        Intent share = save(editor);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("share", share.getStringExtra("source"));
        assertFalse(editor.hasUnsavedChanges);
        assertEquals(2, DeviceMedia.muxedTracks.size());
        assertTrue(DeviceMedia.muxedTracks.contains("video/avc"));
        assertTrue(DeviceMedia.muxedTracks.contains("audio/mp4a-latm"));
        // both tracks run from the start to the end of the 16 s edit
        for (int track = 0; track < 2; track++) {
            long first = Long.MAX_VALUE;
            long last = 0;
            for (long[] sample : DeviceMedia.muxedSamples) {
                if (sample[0] == track) {
                    first = Math.min(first, sample[1]);
                    last = Math.max(last, sample[1]);
                }
            }
            assertEquals(0L, first);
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
        clip.delete();
        assertEquals(null, save(editor));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_title_video_save_error),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(0, saved().length);
    }

    @Test
    public void musicOverClipSoundEndsInTheErrorDialog() throws Exception {
        // a song of the device's music, handed back by the music screen
        VideoEditActivity editor = MusicMenuTest.withMusic();

        // the two sounds need the native mixer, which is absent
        assertEquals(null, save(editor));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_title_video_save_error),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // the mixer's native call did not link
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("AudioRenderer.setupProcessContext"));
        assertEquals(0, saved().length);
    }

    /** AudioRenderer's mixer without native-lib: it keeps the track config it was handed, then does not link. */
    @Implements(AudioRenderer.class)
    public static class Mixer {
        static int[] config;

        @Implementation
        protected long setupProcessContext(int[] config, int[] outConfig, int[] trackVolume) {
            Mixer.config = config;
            throw new UnsatisfiedLinkError("native-lib");
        }
    }

    @Test
    @Config(shadows = Mixer.class)
    public void musicMenuVolumesReachTheMixer() throws Exception {
        VideoEditActivity editor = MusicMenuTest.withMusic();
        ((SeekBar) editor.findViewById(R.id.video_volume)).setProgress(30);
        ((SeekBar) editor.findViewById(R.id.music_volume)).setProgress(80);
        editor.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(editor);
        assertEquals(null, save(editor));

        // five ints a track, the fifth its volume (32767 is full): the clip's sound, then the music
        assertEquals(Math.round(32767f * 0.3f), Mixer.config[4]);
        assertEquals(Math.round(32767f * 0.8f), Mixer.config[9]);
    }
}
