/*
 * Plays a single media asset. onCreate reads a PhotoAsset from the intent, builds and prepares an
 * ExoPlayer for its URI, and attaches the player to the StyledPlayerView. From then on the view's
 * player is the only handle to it: playback starts on each resume with the controller hidden,
 * stops on pause, and the player is released in onDestroy.
 */
package com.calvotor.style.daguerre.activity;

import app.display.AppUtils;

import android.os.Bundle;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.utils.PhotoAsset;

public class PlayerActivity extends BaseActivity {

    public StyledPlayerView playerView;

    public static final int DEFAULT_POSITION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);

        // The asset extra must be present, since its URI is read straight away.
        PhotoAsset asset = AppUtils.readParcelable(getIntent(), "asset", PhotoAsset.CREATOR);

        ExoPlayer player = new ExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(asset.getUri()));
        player.prepare();
        playerView.setPlayer(player);

        findViewById(R.id.back_button)
                .setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onResume();
        playerView.hideController();
        // Resuming always restarts playback, whatever state the player was in when it paused.
        playerView.getPlayer().setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.onPause();
        playerView.getPlayer().setPlayWhenReady(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here but stays attached to the view.
        playerView.getPlayer().release();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onBackPressed () {
        AppUtils.finishActivity(this);
    }
}
