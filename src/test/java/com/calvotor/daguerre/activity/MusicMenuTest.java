/*
 * Tests the editor's music menu, with the DeviceMedia shadow classes registered through @Config so
 * media work runs under Robolectric. withMusic opens the editor on the given clips and registers
 * each clip and a song of matching length. It then delivers the song to the editor as a music
 * result. The one test sets the start and both volumes and confirms them. It then reopens the
 * menu, changes the values and backs out, expecting the confirmed values to come back.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.model.MusicInfo;
import com.calvotor.inframe1.DeviceMedia;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Extractor.class, DeviceMedia.Codec.class, DeviceMedia.Egl.class,
        DeviceMedia.EglExt.class, DeviceMedia.Muxer.class, DeviceMedia.Mixer.class})
public class MusicMenuTest {

    @Before
    public void setUp() {
        // Both installs run before each test, ahead of the registrations withMusic makes.
        MediaStoreProvider.install();
        DeviceMedia.install();
    }

    static VideoEditActivity withMusic(long... clips) throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(clips);
        for (int i = 0; i < clips.length; i++) {
            // Each clip's play uri is registered with an 8000 ms length, the unit the song below
            // is sized from.
            DeviceMedia.media(editor.getTagAt(i).getPlayUri(), 8000L, 2, true, true);
        }
        // a song as long as the clips
        long length = 8000L * clips.length;
        // With one clip the song is 8000 ms; the id the provider returns becomes MusicInfo's last
        // argument.
        long song = MediaStoreProvider.add(2, 0, 0, length, VideoEditActivityTest.clipFile("song.wav"));
        MusicInfo music = new MusicInfo(length, "song", "<unknown>", String.valueOf(song));
        // The duration read for the song's uri through MediaMetadataRetriever is set to the same
        // length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(editor, music.getUri()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        DeviceMedia.media(music.getUri(), length, 0, false, true);
        // The song reaches the editor as MusicActivity returns it: request 401, result 402 and a
        // "music" extra.
        editor.onActivityResult(401, 402, new Intent().putExtra("music", music));
        // Settling lets the editor show the music menu that the test then looks up.
        VideoEditActivityTest.settle(editor);
        return editor;
    }

    @Test
    public void confirmKeepsStartAndVolumesCancelRestores() throws Exception {
        VideoEditActivity editor = withMusic(VideoEditActivityTest.video("a.wav"));
        // the menu opens on the set music with its wave strip
        View menu = editor.findViewById(R.id.trim_panel);
        assertNotNull(menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("song", ((TextView) editor.findViewById(R.id.music_title)).getText().toString());
        RecyclerView strip = editor.findViewById(R.id.music_start_scroll);
        // With one clip the song is 8000 ms and the strip holds 8 items.
        assertEquals(8, strip.getAdapter().getItemCount());
        assertEquals("00:00", ((TextView) editor.findViewById(R.id.start_time_label)).getText().toString());
        ((r7.MusicFragment) editor.currentMenu).setStart(2000L);
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.start_time_label)).getText().toString());
        ((SeekBar) editor.findViewById(R.id.video_volume)).setProgress(30);
        ((SeekBar) editor.findViewById(R.id.music_volume)).setProgress(80);
        // Confirm closes the menu and keeps start 2000 and the volumes 0.3 and 0.8, that is
        // progress 30 and 80 divided by 100.
        editor.findViewById(R.id.menu_confirm).performClick();
        VideoEditActivityTest.settle(editor);
        assertEquals(null, editor.currentMenu);
        assertEquals(2000L, editor.getMusicTag(0).timeRange.start);
        assertEquals(0.3F, editor.primaryPlayer.getVolume(), 0.001F);
        assertEquals(0.8F, editor.musicPlayer.getVolume(), 0.001F);

        // reopened, changed and cancelled: the kept values come back
        editor.showMusicMenu();
        VideoEditActivityTest.settle(editor);
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.start_time_label)).getText().toString());
        assertEquals(30, ((SeekBar) editor.findViewById(R.id.video_volume)).getProgress());
        ((r7.MusicFragment) editor.currentMenu).setStart(5000L);
        ((SeekBar) editor.findViewById(R.id.music_volume)).setProgress(10);
        // The music volume follows the bar while the menu is open, before any confirm, so backing
        // out must put it back.
        assertEquals(0.1F, editor.musicPlayer.getVolume(), 0.001F);
        // Back closes the menu without keeping the new start or volume.
        editor.getOnBackPressedDispatcher().onBackPressed();
        VideoEditActivityTest.settle(editor);
        assertEquals(2000L, editor.getMusicTag(0).timeRange.start);
        assertEquals(0.3F, editor.primaryPlayer.getVolume(), 0.001F);
        assertEquals(0.8F, editor.musicPlayer.getVolume(), 0.001F);
        // The earlier confirm left unsaved changes, and backing out does not clear them.
        assertTrue(editor.hasUnsavedChanges);
    }
}
