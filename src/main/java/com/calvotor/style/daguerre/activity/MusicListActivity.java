/*
 * Lists music tracks loaded page by page from a remote endpoint, either as a named list or as a
 * text search, and lets the user pick one. loadTracks builds the request from the visible mode and
 * the current track count, and hands the response to TrackLoadCallback. The adapter reads the
 * shared tracks, hasMore, isEmpty and currentMusic fields to decide which rows to draw and how to
 * draw them. Player callbacks repaint only the row of currentMusic. A finished download ends the
 * activity with the chosen MusicInfo as its result, and onStop releases the player and cancels any
 * pending list request and download.
 */
package com.calvotor.style.daguerre.activity;

import app.display.AppUtils;
import util.DeviceSupport;
import util.JsonSchema;
import util.NetworkClient;
import util.ResourceStrings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.calvotor.inframe1.R;
import com.calvotor.daguerre.model.MusicInfo;

import listeners.CloseDialogListener;
import listeners.DownloadListener;
import listeners.IndexedClickListener;
import listeners.ItemClickListener;
import listeners.TrackLoadCallback;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.internal.connection.RealCall;

import org.json.JSONArray;

/**
 * Serves as its own download listener, download progress listener and ExoPlayer listener.
 */
public class MusicListActivity extends BaseActivity implements DownloadListener, NetworkClient.ProgressListener, Player.Listener {

    // Fields expected in a track list response
    public static final JsonSchema.JsonFieldSpec[] LIST_RESPONSE_FIELDS = {
            new JsonSchema.JsonFieldSpec(Number.class, "qid"),
            new JsonSchema.JsonFieldSpec(JSONArray.class, "tracks"),
            new JsonSchema.JsonFieldSpec(Boolean.class, "has_more"),
    };

    // Fields expected in each track entry
    public static final JsonSchema.JsonFieldSpec[] TRACK_FIELDS = {
        new JsonSchema.JsonFieldSpec(String.class, "title"),
        new JsonSchema.JsonFieldSpec(String.class, "artist"),
        new JsonSchema.JsonFieldSpec(String.class, "vid"),
        new JsonSchema.JsonFieldSpec(Number.class, "len"),
    };

    public SearchView searchBar;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public FrameLayout copyRightDialog;
    public TextView copyRightContent;
    public RelativeLayout searchContainer;
    public FrameLayout titleContainer;

    /**
     * Name of the query parameter in list mode, with title as its value; search mode uses the
     * fixed name key instead.
     */
    public String listKey;
    public String title;
    /**
     * Backing rows for the adapter; any adapter position at or past its size is the single footer
     * row.
     */
    public ArrayList<MusicInfo> tracks;
    /**
     * When true, the adapter appends a next-page footer row, unless isEmpty turns that footer into
     * the empty-result row.
     */
    public boolean hasMore;
    public ExoPlayer player;

    /**
     * Pending list request; loadTracks cancels it before starting another, and onStop cancels it
     * too, but it is never cleared.
     */
    public RealCall loadCall;
    /**
     * Mode from the launching intent, used for view setup and focus; loadTracks reads the search
     * container's visibility instead.
     */
    public boolean isSearch;

    /**
     * Track whose row shows a selected play button and the use button; rows are matched with
     * MusicInfo.equals.
     */
    public MusicInfo currentMusic;
    /**
     * When true, the footer row is type 2 and shows the no-music text, whatever hasMore says.
     */
    public boolean isEmpty;

    /**
     * onStop cancels this task's call if its weak callRef still holds one.
     */
    public NetworkClient.DownloadTask downloadTask;

    //----------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_list);

        Intent intent = getIntent();

        // The initial capacity of 256 only limits regrowth while pages are appended.
        tracks = new ArrayList<MusicInfo>(256);
        // Missing extras fall back to empty strings, and search mode is on only when the int extra
        // equals 1.
        listKey = AppUtils.getStringExtra(intent, "key", "");
        title = AppUtils.getStringExtra(intent, "name", "");
        isSearch = intent.getIntExtra("search", 0) == 1;

        titleContainer = findViewById(R.id.title_container);
        TextView titleView = findViewById(R.id.music_attr_title);

        searchContainer = findViewById(R.id.search_container);
        copyRightDialog = findViewById(R.id.music_copy_right_dialog);
        copyRightContent = findViewById(R.id.copy_right_content);

        View searchBackButton = findViewById(R.id.search_back);
        View searchCancelButton = findViewById(R.id.search_cancel_button);

        searchBar = findViewById(R.id.search_bar);

        recyclerView = findViewById(R.id.music_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new MusicListAdapter(this, this));

        // The SearchView's inner icon, close button and text field are looked up by id and tinted
        // with the edit bar font colour.
        int color = ContextCompat.getColor(this, R.color.edit_bar_fontcolor);

        ((ImageView) searchBar.findViewById(R.id.search_button))
                .setColorFilter(color);

        ((ImageView)searchBar.findViewById(R.id.search_close_btn))
                .setColorFilter(color);

        ((EditText)searchBar.findViewById(R.id.search_src_text))
                .setTextColor(color);

        // Search mode shows the search bar with a back arrow, while list mode shows the title bar
        // with a cancel button.
        searchBackButton.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        searchCancelButton.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        searchContainer.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        titleContainer.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        titleView.setText(title);

        // Index 0 is reserved for the cancel button; initViews uses indices 1 to 4 for the other
        // header buttons.
        searchCancelButton.setOnClickListener(new IndexedClickListener(this, 0));
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Trimming makes blank or all-space queries return false, so nothing is recorded
                // and no request is sent.
                query = query.trim();

                boolean ret = query.length() > 0;

                if(ret) {
                    DeviceSupport.recordSearch(hostActivity, query);
                    // reset true restarts from offset 0; loadTracks reads the query from the
                    // SearchView again, so it gets the untrimmed text.
                    loadTracks(true);
                    searchBar.clearFocus();
                }

                return ret;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, so no
                // request is made while typing.
                return false;
            }
        });

        // Loads the first page in whichever mode the views were just set to.
        loadTracks(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);

        // Each resume in search mode expands the SearchView and gives it focus again.
        if(isSearch) {
            searchBar.setIconified(false);
            searchBar.requestFocusFromTouch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The player is nulled after release, so code that runs later sees no player.
        if(player != null) {
            player.release();
            player = null;
        }

        if(loadCall != null) {
            loadCall.cancel();
        }

        if(downloadTask != null) {
            // callRef is a WeakReference, so get() may return null once the call is no longer
            // referenced.
            Call call = downloadTask.callRef.get();

            if(call != null) {
                call.cancel();
            }
        }
    }

    @Override
    public void initViews() {
        findViewById(R.id.back_button)
                .setOnClickListener(new IndexedClickListener(this, 1));

        findViewById(R.id.search_button)
                .setOnClickListener(new IndexedClickListener(this, 2));

        findViewById(R.id.search_back)
                .setOnClickListener(new IndexedClickListener(this, 3));

        findViewById(R.id.copy_right_copy)
                .setOnClickListener(new IndexedClickListener(this, 4));

        findViewById(R.id.music_copy_right_dialog)
                .setOnClickListener(new CloseDialogListener(1));
    }

    //----------------------------------------------------------

    public static final class MusicListAdapter
            extends RecyclerView.Adapter {

        /**
         * Both fields are set once per adapter; every read of list state casts host back to
         * MusicListActivity, so host must be that activity.
         */
        public final LayoutInflater inflater;
        public final DownloadListener host;

        public MusicListAdapter(Context context, DownloadListener host) {
            inflater = LayoutInflater.from(context);
            this.host = host;
        }

        /**
         * Type 0 is a track row, 2 the empty-result footer and 1 the next-page footer. For
         * example, with 10 tracks and hasMore set, position 10 gets type 1. With no tracks and
         * isEmpty set, position 0 gets type 2.
         */
        @Override
        public int getItemViewType(int i) {
            return i <
                    ((MusicListActivity)host).tracks.size() ? 0 :
                    ((MusicListActivity)host).isEmpty ? 2 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Types 1 and 2 inflate the same next_page_item layout; ViewHolder tells them apart by
            // type.
            View view = inflater.inflate(
                    i == 0 ? R.layout.music_item : R.layout.next_page_item,
                    viewGroup,
                    false);

            ViewHolder vh = new ViewHolder(i, view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The adapter position is kept on the row's root as its tag, and the holder gets the
            // host on every bind.
            viewHolder.rootView.setTag(i);
            viewHolder.host = host;
            MusicListActivity activity = (MusicListActivity)viewHolder.host;

            if(getItemViewType(i) == 0) {
                MusicInfo track = activity.tracks.get(i);
                // A row is selected only when its track equals currentMusic; selection drives both
                // the play button state and the visibility of the use button.
                boolean selected = activity.tracks.get(i).equals(activity.currentMusic);

                viewHolder.playButton.setSelected(selected);

                viewHolder.useButton
                        .setVisibility(selected ? View.VISIBLE : View.GONE);

                viewHolder.copyRightButton
                        .setVisibility(track.mLicenseType != 6 ?
                                View.GONE :
                                View.VISIBLE);

                viewHolder.titleView.setText(track.mTitle);
                viewHolder.detailsView.setText(track.mArtist);

                // The length is split with integer division. For example, 185 gives 185 / 60 = 3
                // and 185 % 60 = 5, shown as 3:05.
                viewHolder.durationView.setText(
                        ResourceStrings.format("%d:%02d",
                                track.mLength / 60,
                                track.mLength % 60));
            }
        }

        @Override
        public int getItemCount() {

            // Adds one footer row when more pages exist or the result is empty. For example, 20
            // tracks with hasMore set gives 21 rows.
            return ((MusicListActivity)host).tracks.size() +
                    (((MusicListActivity)host).hasMore ||
                            ((MusicListActivity)host).isEmpty ? 1 : 0);
        }
    }

    /**
     * Views are looked up only for type 0, so the track fields stay null in footer holders.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final int viewType;

        public ImageView playButton;
        public ProgressBar bufferingBar;

        public TextView titleView;
        public TextView detailsView;
        public TextView durationView;
        public TextView useButton;
        public ImageView copyRightButton;

        /**
         * Set by onBindViewHolder rather than the constructor, so it is null until the first bind.
         */
        public DownloadListener host;

        public ViewHolder(int viewType, View rootView) {
            super(rootView);
            this.viewType = viewType;

            this.rootView = rootView;

            if (viewType == 0) {
                LinearLayout mainContent = rootView.findViewById(R.id.main_content);

                playButton = rootView.findViewById(R.id.play_button);
                bufferingBar = rootView.findViewById(R.id.buffering_bar);

                titleView = rootView.findViewById(R.id.music_title);
                detailsView = rootView.findViewById(R.id.music_details);
                durationView = rootView.findViewById(R.id.duration_label);
                useButton = rootView.findViewById(R.id.use_button);
                copyRightButton = rootView.findViewById(R.id.copy_right_button);

                mainContent.setOnClickListener(new ItemClickListener(this, 0));
                useButton.setOnClickListener(new ItemClickListener(this, 1));
                copyRightButton.setOnClickListener(new ItemClickListener(this, 2));

            } else if (viewType == 1) {
                rootView.setOnClickListener(new ItemClickListener(this, 3));
            } else {
                ((TextView)rootView).setText(R.string.no_music_found);
            }
        }
    }

    /**
     * Requests one page of tracks. With reset true it asks from offset 0; otherwise it asks from
     * tracks.size(), so the next page follows the rows already held.
     */
    public void loadTracks(boolean reset) {
        // The mode comes from the search container's visibility, not from the isSearch field.
        boolean isSearch = searchContainer.getVisibility() == View.VISIBLE;
        // The cast keeps only the low 32 bits of the clock, so the id can be negative; it goes
        // into the URL and to TrackLoadCallback.
        int qid = (int) System.currentTimeMillis();

        // Search sends key=<query>, while list mode sends listKey as the parameter name and title
        // as its value.
        String paramName = isSearch ? "key" : listKey;
        String paramValue = isSearch ? searchBar.getQuery().toString() : title;
        String encodedValue;

        try {
            // UTF-8 is always supported in Java, so the empty-value fallback in the catch is only
            // defensive.
            encodedValue = URLEncoder.encode(paramValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("MusicListActivity", "encode search string error", e);
            encodedValue = "";
        }

        // For example, a search with 20 tracks already loaded and reset false yields
        // .../music/search?...&si=20&qid=<qid>&key=<encoded query>.
        String reqUrl = ResourceStrings.format("https://media.example/music/" +
                        "%s?ads=false" +
                        "&dl=true" +
                        "&s=music&mr=200" +
                        "&sh=true" +
                        "&action_get_tracks=1&si=%d&qid=%d%s",
                isSearch ? "search" : "list",
                reset ? 0 : tracks.size(),
                qid,
                ResourceStrings.format("&%s=%s", paramName, encodedValue)
                );

        // Cancelling the earlier request before assigning the new one stops a second fetch from
        // running alongside it.
        if(loadCall != null) {
            loadCall.cancel();
        }

        WeakReference<MusicListActivity> self =
                new WeakReference<MusicListActivity>(this);

        // The callback receives the activity directly, a weak reference to it, the request id and
        // the reset flag.
        loadCall = NetworkClient.fetch(reqUrl,
                new TrackLoadCallback(this, self, qid, reset));

        showLoading(R.string.loading);
    }

    @Override
    public void onBackPressed() {
        AppUtils.finishActivity(this);
    }

    /**
     * A non-null file means success, and data must then be a MusicInfo. It goes back under "music"
     * with result code 402; otherwise an error dialog shows the error's message, or an empty one
     * when error is null.
     */
    @Override
    public void onDownloadFinished(File file, Exception error, Object data) {
        hideLoading();

        if(file != null) {
            MusicInfo music = (MusicInfo) data;
            Intent data1 = new Intent();
            AppUtils.putBundleExtras(data1, "music", music);
            setResult(402, data1);
            AppUtils.finishActivity(this);
        } else {
            showDialogRes(R.string.dialog_title_load_music_error,
                    error == null ? "" : error.getLocalizedMessage(),
                    null);
        }
    }

    @Override
    public void onProgress(final long current, final long total) {
        // A negative current or a non-positive total, as with an unknown size, is ignored.
        // Otherwise 512 of 2048 gives (double) 512 / 2048 * 100 = 25, shown as the loading text
        // followed by 25%, and the double keeps long division from giving 0.
        if(current < 0 || total <= 0) {

        } else {
            if(progressDialog != null) {
                if(progressDialog.isShowing())
                    progressDialog.setMessage(ResourceStrings.format(
                            "%s %d%%", getString(R.string.loading),
                            (int)((double)current/total*100.0)));
            }
        }
    }

    /**
     * Like the other Player.Listener overrides except onPlayWhenReadyChanged and
     * onPlaybackStateChanged, this only calls the interface default.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int i) {
        Player.Listener.super.onAudioSessionIdChanged(i);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean b) {
        Player.Listener.super.onDeviceVolumeChanged(i, b);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean b) {
        Player.Listener.super.onIsLoadingChanged(b);
    }

    @Override
    public void onIsPlayingChanged(boolean b) {
        Player.Listener.super.onIsPlayingChanged(b);
    }

    @Override
    public void onLoadingChanged(boolean b) {
        Player.Listener.super.onLoadingChanged(b);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long l) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(l);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    /**
     * Updates only the play button of currentMusic's row. Nothing changes when there is no current
     * track, when the track is no longer in the list, or when its row has no bound holder, for
     * example while it is off screen.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int i) {
        if(currentMusic != null) {
            int id = tracks.indexOf(currentMusic);

            if (id >= 0) {
                ViewHolder vh =
                        ((ViewHolder) recyclerView
                                .findViewHolderForAdapterPosition(id));

                if (vh == null) return;

                vh.playButton.setSelected(playWhenReady);
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    /**
     * Repaints currentMusic's row. While playback is wanted, buffering swaps the play button for
     * the spinner and ready hides the spinner; an ended track is rewound. The row is found through
     * layoutManager, so an off-screen row is skipped.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        if(currentMusic != null) {
            int id = tracks.indexOf(currentMusic);

            if(id >= 0) {
                View item = layoutManager.findViewByPosition(id);

                if(item == null) return;

                ViewHolder vh =
                        ((ViewHolder)recyclerView.getChildViewHolder(item));

                // Showing the play button first means every branch except buffering leaves it
                // visible.
                vh.playButton.setVisibility(View.VISIBLE);

                if(player.getPlayWhenReady() && state == Player.STATE_BUFFERING) {
                    vh.playButton.setVisibility(View.GONE);
                    vh.bufferingBar.setVisibility(View.VISIBLE);

                } else if(player.getPlayWhenReady() && state == Player.STATE_READY) {
                    vh.bufferingBar.setVisibility(View.GONE);

                } else if(state == Player.STATE_ENDED) {
                    // Rewinding does not change playWhenReady; this call still marks the button
                    // unselected because state is ENDED.
                    player.seekTo(0L);
                }

                vh.playButton.setSelected(player.getPlayWhenReady() && state != Player.STATE_ENDED);
            }
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        Player.Listener.super.onPlayerError(e);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException e) {
        Player.Listener.super.onPlayerErrorChanged(e);
    }

    @Override
    public void onPlayerStateChanged(boolean b, int i) {
        Player.Listener.super.onPlayerStateChanged(b, i);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int i) {
        Player.Listener.super.onRepeatModeChanged(i);
    }

    @Override
    public void onSeekBackIncrementChanged(long l) {
        Player.Listener.super.onSeekBackIncrementChanged(l);
    }

    @Override
    public void onSeekForwardIncrementChanged(long l) {
        Player.Listener.super.onSeekForwardIncrementChanged(l);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
        Player.Listener.super.onShuffleModeEnabledChanged(b);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean b) {
        Player.Listener.super.onSkipSilenceEnabledChanged(b);
    }

    @Override
    public void onSurfaceSizeChanged(int i, int i1) {
        Player.Listener.super.onSurfaceSizeChanged(i, i1);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        Player.Listener.super.onTimelineChanged(timeline, i);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float v) {
        Player.Listener.super.onVolumeChanged(v);
    }
}
