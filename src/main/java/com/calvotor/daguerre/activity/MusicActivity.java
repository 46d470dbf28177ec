/*
 * Activity screen for browsing music entries, previewing a selected item with an ExoPlayer and
 * handing the chosen entry back to the caller. onCreate binds three attribute text views, a
 * horizontal snapping attribute list and a one-shot layout task, and M0 wires the back, search and
 * type-group controls. The local music list reads its rows through the MusicListDelegate methods,
 * which all read from musicSource. playItem starts or toggles playback and stores the (MusicInfo,
 * position) pair in pendingSelection, which the player callbacks then use to update the icons of
 * that row. A result with code 402 is returned either from onMusicChosen or by forwarding a 402
 * result to request 401, and onStop releases the player while onDestroy releases musicSource.
 */
package com.calvotor.daguerre.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.n0_2;
import androidx.media3.common.Tracks;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.VideoSize;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.adapter.MusicAttributeAdapter;
import androidx.core.content.ContextCompat;
import androidx.media3.datasource.DefaultDataSource;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.common.text.CueGroup;

import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.activity.BaseActivity;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.daguerre.model.MusicInfo;

import app.display.b0_2;
import android.util.Pair;
import app.display.AppUtils;
import app.display.MusicSource;
import util.NavStyle;
import util.UiUtils;
import app.display.c_2;

import app.ui.AttributeScrollListener;
import app.ui.GroupCheckedListener;
import app.ui.MusicActivityTask;
import app.ui.MusicClickListener;
import app.ui.MusicListDelegate;
import app.ui.MusicViewHolder;
import app.ui.WeakLayoutListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicActivity extends BaseActivity implements MusicListDelegate, Player.Listener, c_2 {

    public static final int DEFAULT_MUSIC_TYPE_INDEX = 0;

    /**
     * Filled in onCreate. Each view gets its array index (0 to 2) as its tag and its own
     * MusicClickListener with code 0.
     */
    public final TextView[] attributeViews = new TextView[3];

    /**
     * Backs getItemCount and getMusicInfo, which dereference it directly, so it must be set before
     * the local list asks for rows. It is released in onDestroy.
     */
    public MusicSource musicSource;
    public View slideIndicator;

    public RecyclerView attributeList;
    public LinearLayoutManager attributeLayoutManager;
    public PagerSnapHelper snapHelper;

    public RecyclerView localMusicList;
    public LinearLayoutManager localLayoutManager;

    /**
     * Built lazily by playItem. onStop releases it and sets it to null, so the next playItem
     * builds a fresh player.
     */
    public ExoPlayer player;

    public int musicTypeIndex = DEFAULT_MUSIC_TYPE_INDEX;
    public int musicTypeId = R.id.music_type_cloud;
    /**
     * Holds a Pair of the MusicInfo and its Integer adapter position, set by playItem and cleared
     * in onStop. isSelected and both player callbacks compare against it.
     */
    public Pair pendingSelection;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music);

        CGSize screenSize = AppUtils.getScreenSize(this);

        attributeViews[0] = findViewById(R.id.music_attr_1);
        attributeViews[1] = findViewById(R.id.music_attr_2);
        attributeViews[2] = findViewById(R.id.music_attr_3);

        int index = 0;
        for (TextView textView: attributeViews) {
            textView.setTag(index++);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_music_attribute, null));
            textView.setOnClickListener(new MusicClickListener(this, 0));
        }
        slideIndicator = findViewById(R.id.slide_indicator);

        attributeList = findViewById(R.id.music_attr_list);
        // Item width is the screen width divided by 2.4 and rounded; for example, a 1080 px wide
        // screen gives 450 px.
        attributeList.setAdapter(new MusicAttributeAdapter(this, new MusicClickListener(this, 3), Math.round(screenSize.width / 2.4f)));
        attributeList.setLayoutManager(attributeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        snapHelper = new PagerSnapHelper();
        // Snaps the horizontal attribute list so scrolling settles on an item boundary.
        snapHelper.attachToRecyclerView(attributeList);

        localMusicList = findViewById(R.id.local_music_list);

        attributeList.addOnScrollListener(new AttributeScrollListener(this));

        // runs once the content view has been laid out
        MusicActivityTask layoutTask = new MusicActivityTask(this, 0);
        // The layout listener reaches the activity only through this WeakReference, passed
        // alongside the task with code 0.
        WeakReference<MusicActivity> reference = new WeakReference<>(this);
        findViewById(android.R.id.content).getViewTreeObserver()
            .addOnGlobalLayoutListener(new WeakLayoutListener(layoutTask, reference));

        Window window = getWindow();
        int barColor = ContextCompat.getColor(this, R.color.bg_music_list_view);

        UiUtils.setNavigationBarStyle(window, NavStyle.NAV_STYLE_DARK, barColor);
    }

    @Override
    public final void initViews() {
        // Delegates to M0 and discards the returned b0_2.
        M0();
    }

    @Override
    public final b0_2 M0() {
        findViewById(R.id.back_button).setOnClickListener(new MusicClickListener(this, 1));
        findViewById(R.id.search_button).setOnClickListener(new MusicClickListener(this, 2));

        RadioGroup musicGroup = findViewById(R.id.music_type_group);
        musicGroup.setOnCheckedChangeListener(new GroupCheckedListener(this, 1));

        // The callback is tied to this activity's lifecycle, so it is removed automatically when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new n0_2(4, this, true));

        return new b0_2(findViewById(R.id.main_action_bar), null);
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Clearing the selection before releasing the player means that after a return to the
        // screen no row counts as selected. The next tap then builds a new player instead of
        // toggling a released one.
        pendingSelection = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (musicSource != null) {
            musicSource.release();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. An empty array, as from a cancelled request, is
        // treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission granted

            showLoading(R.string.loading);
            // The loading indicator is shown before task code 1 is queued on the app scheduler.
            getDaguerreApp().scheduler.submit(new MusicActivityTask(this, 1));
        } else {
            // no permission, go back to cloud source

            RadioGroup group = findViewById(R.id.music_type_group);
            if (group != null) {
                // Checking the cloud button notifies the group's change listener if the checked id
                // actually changes.
                group.check(R.id.music_type_cloud);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return musicSource.count();
    }

    @Override
    public final MusicInfo getMusicInfo(int position) {
        return (MusicInfo) musicSource.getItem(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row uses view type 0, which is the only type playItem updates.
        return 0;
    }

    @Override
    public final boolean isSelected(int position) {
        // Matches on position alone, not on the stored MusicInfo, so a reordered source can report
        // a different item as selected.
        return pendingSelection != null
            && ((Integer) pendingSelection.second).intValue() == position;
    }

    @Override
    public final void playItem(int position) {

        MusicInfo musicInfo = getMusicInfo(position);
        boolean selected = isSelected(position);
        // Tapping the selected row again flips playWhenReady instead of reloading the track.
        if (selected) {

            // user clicked on the same item again
            if (player != null) {
                // Despite its name, this holds the inverted current flag, so a playing track
                // pauses and a paused one resumes.
                boolean playing = !player.getPlayWhenReady();
                player.setPlayWhenReady(playing);
            }
            return;
        }

        // play new selection

        DefaultDataSource.Factory mediaFormatBuilder = new DefaultDataSource.Factory(hostActivity);
        Uri uri = musicInfo.getUri();
        if (uri == null) {
            // Thrown before any player is created, so a missing uri leaves the selection and the
            // rows unchanged.
            throw new IllegalStateException("local music uri can't be null");
        } else {
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaFormatBuilder)
                .createMediaSource(MediaItem.fromUri(uri));
            // The listener is added only when the player is created, so callbacks are never
            // registered twice on the same player.
            if (player == null) {
                player = new ExoPlayer.Builder(getApplicationContext()).build();
                player.addListener(this);
            }

            // update all items
            for (int i = localLayoutManager.findFirstVisibleItemPosition(),
                 end  = localLayoutManager.findLastVisibleItemPosition(); i <= end; ++i) {
                View view = localLayoutManager.findViewByPosition(i);
                // A position in the visible range can still have no attached view, and such a
                // position is skipped.
                if (view == null) {
                    continue;
                }

                MusicViewHolder vh = (MusicViewHolder) localMusicList.getChildViewHolder(view);
                if (vh.viewType == 0) {
                    vh.playIcon.setVisibility(View.VISIBLE);
                    vh.pauseIcon.setVisibility(View.GONE);

                    vh.playIcon.setSelected(i == position);
                    vh.useButton.setVisibility(i == position ? View.VISIBLE : View.GONE);
                }
            }

            // Stored before prepare so that the state callbacks fired by this load match the new
            // row; for example, a tap on row 5 stores (info, 5).
            pendingSelection = new Pair(getMusicInfo(position), position);

            // Setting playWhenReady before prepare makes playback begin as soon as the source is
            // ready.
            player.setPlayWhenReady(true);
            player.setMediaSource(mediaSource);
            player.prepare();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (pendingSelection != null) {
            Integer position = (Integer) pendingSelection.second;
            Object musicInfo = pendingSelection.first;

            // The row is only touched if the position is still in range and holds the same
            // MusicInfo instance, so a refreshed or shortened source is ignored.
            if (position < musicSource.count()
                    && musicInfo == getMusicInfo(position)) {
                View view = localLayoutManager.findViewByPosition(position);
                if (view != null) {
                    MusicViewHolder vh = (MusicViewHolder) localMusicList.getChildViewHolder(view);
                    ImageView playIcon = vh.playIcon;
                    View pauseIcon = vh.pauseIcon;

                    playIcon.setVisibility(View.VISIBLE);

                    // update icon; playback states: 2 buffering, 3 ready, 4 ended
                    boolean playWhenReady = player.getPlayWhenReady();
                    if (playWhenReady && playbackState == 2) {
                        playIcon.setVisibility(View.GONE);
                        pauseIcon.setVisibility(View.VISIBLE);
                    } else if (playWhenReady && playbackState == 3) {
                        // When ready, only the pause icon is hidden; the play icon was already
                        // made visible above.
                        pauseIcon.setVisibility(View.GONE);
                    } else if (playbackState == 4) {
                        // When playback ends, the player seeks back to the start of the current
                        // item without changing playWhenReady. A later toggle therefore replays
                        // the track from the beginning.
                        player.seekTo(player.getCurrentMediaItemIndex(), 0L);
                    }

                    // The icon is selected only while play is requested and the state is not
                    // ended; for example, state 4 always deselects it.
                    playIcon.setSelected(playWhenReady && playbackState != 4);
                }
            }
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playing, int value) {
        if (pendingSelection != null) {
            Integer position = (Integer) pendingSelection.second;
            if (position < musicSource.count()
                    && pendingSelection.first == getMusicInfo(position)) {
                // Returns null when no holder is bound at that adapter position, and nothing is
                // updated in that case.
                MusicViewHolder vh = (MusicViewHolder) localMusicList.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    vh.playIcon.setSelected(playing);
                }
            }
        }
    }

    @Override
    public final void onMusicChosen(int position) {
        if (player != null) {
            // Pauses the preview before finishing, since onStop releases the player only later.
            player.setPlayWhenReady(false);
        }

        Intent intent = new Intent();
        // The entry travels under the key "music" with result code 402.
        AppUtils.putBundleExtras(intent, "music", getMusicInfo(position));
        setResult(402, intent);
        AppUtils.finishActivity(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 402 result from request 401 is passed straight through with its data, and this screen
        // closes as well.
        if (requestCode == 401 && resultCode == 402) {
            setResult(402, data);
            AppUtils.finishActivity(this);
        }
    }

    /**
     * The listener callbacks from here down are empty; only state changes and playWhenReady
     * changes update the rows.
     */
    @Override
    public final void onCues(CueGroup captionGroup) {
    }

    @Override
    public final void onCues(List list) {
    }

    @Override
    public final void onIsLoadingChanged(boolean enabled) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int value) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata event) {
    }

    @Override
    public final void onTracksChanged(Tracks value) {
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata value) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean enabled) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters value) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize value) {
    }

    @Override
    public final void onAudioSessionIdChanged(int value) {
    }

    /**
     * Left empty, like the surrounding callbacks.
     */
    public final void d0(int value) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo previous, Player.PositionInfo current, int value) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem item, int value) {
    }

    @Override
    public final void onDeviceVolumeChanged(int value, boolean enabled) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands value) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException value) {
    }

    @Override
    public final void onIsPlayingChanged(boolean enabled) {
    }

    @Override
    public final void onVolumeChanged(float value) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onPositionDiscontinuity(int value) {
    }

    /**
     * Playback errors are not handled, so after a failed load the row keeps whatever icons were
     * last set.
     */
    @Override
    public final void onPlayerError(PlaybackException value) {
    }

    @Override
    public final void onSurfaceSizeChanged(int first, int second) {
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long value) {
    }

    /**
     * Left empty.
     */
    public final void u0() {
    }

    @Override
    public final void onLoadingChanged(boolean enabled) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters value) {
    }
}
