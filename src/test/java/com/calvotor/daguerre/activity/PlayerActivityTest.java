/*
 * Plays one video asset in PlayerActivity and checks that ExoPlayer plays its uri through to the
 * end of the 8000 ms clip. Then checks that the back button finishes the activity.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import com.calvotor.style.daguerre.activity.PlayerActivity;
import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.style.daguerre.utils.PhotoAsset;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** No built screen starts the player: the app is started, then the player by its intent with one clip. */
    @Test
    public void playsTheAssetAndFinishesOnBack() throws Exception {
        MediaStoreProvider.install();
        // The clip's id becomes a content uri under the external video collection.
        long id = VideoEditActivityTest.video("clip.wav");
        // 8000 ms is also the duration the player must report, within 50 ms.
        PhotoAsset asset = new PhotoAsset(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                PhotoAsset.TYPE_VIDEO, 640, 480, 8000L);
        Activity home = Launcher.launch();
        home.startActivity(new Intent(home, PlayerActivity.class).putExtra("asset", asset));
        PlayerActivity player = (PlayerActivity) Launcher.next(home);

        // the clip plays to its end
        Player exo = player.playerView.getPlayer();
        // Settles up to 500 steps until playback ends; if it never does, the state assertion below
        // fails.
        for (int i = 0; i < 500 && exo.getPlaybackState() != Player.STATE_ENDED; i++) {
            VideoEditActivityTest.settle(1);
        }
        assertEquals(asset.getUri(), exo.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(Player.STATE_ENDED, exo.getPlaybackState());
        assertEquals(8000L, exo.getDuration(), 50L);
        // At the end the position equals the duration within 50 ms.
        assertEquals(exo.getDuration(), exo.getCurrentPosition(), 50L);

        player.findViewById(com.calvotor.inframe1.R.id.back_button).performClick();
        assertTrue(player.isFinishing());
    }
}
