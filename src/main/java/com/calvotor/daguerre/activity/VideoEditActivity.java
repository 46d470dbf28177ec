package com.calvotor.daguerre.activity;

import a2.m0_2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.n0_2;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.recyclerview.widget.RecyclerView;

import c7.EffectTimelineCallback;
import c7.EffectPickerCallback;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.caverock.androidsvg.SVGParseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.activity.BaseEditActivity;
import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.effect.VideoEffectItem;
import com.calvotor.style.daguerre.effect.VideoEffectPickFragment;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.AssetBundle;
import com.calvotor.style.daguerre.style.BackgroundInfo;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.daguerre.model.MusicInfo;
import com.calvotor.daguerre.model.RangeInfo;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.daguerre.sticker.StickerInfo;
import com.calvotor.daguerre.sticker.VideoStickerObj;
import com.calvotor.style.daguerre.text.TextInfo;
import com.calvotor.style.daguerre.utils.PhotoAsset;
import com.calvotor.style.daguerre.widget.FitInFrameLayout;
import com.calvotor.daguerre.widget.GridFreeLayer;
import com.calvotor.daguerre.widget.GridSticker;
import com.calvotor.daguerre.widget.GridText;
import com.calvotor.style.daguerre.widget.HScrollView;
import com.calvotor.daguerre.widget.VideoGLSurfaceView;
import com.calvotor.daguerre.widget.e;
import com.calvotor.daguerre.widget.j_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import render.g_2;

import m7.BackgroundCallback;
import m7.BackgroundPattern;

import app.sticker.x_2;

import v6.j1_2;
import v6.k1_2;
import v6.l1_2;
import v6.n1_2;
import v6.o1_2;
import v6.p1_2;
import v6.q1_2;
import v6.r1;
import v6.s_2;
import v6.DragStatus;
import v6.w1_2;
import v6.x1_2;

import v7.LayerCallback;
import v7.NavigationGapListener;
import v7.VideoTextCallback;
import v7.VideoTextFragment;

import w7.DragPanelCallback;

import y7.CanvasCallback;

import app.display.AppUtils;
import analytics.Analytics;
import app.export.ExportListener;
import app.export.ExportManager;
import app.display.LocaleUtils;
import app.display.b0_2;
import app.display.c_2;
import app.collage.LongSpan;
import effects.VideoEffect;
import app.math.FixedMath;
import storage.FileStorage;
import timeline.TimelineItem;
import transform.AffineMatrix;
import transform.TransformType;
import common.AspectRatios;
import util.AdManager;
import util.DeviceSupport;
import util.DialogShower;
import util.NavStyle;
import util.UiUtils;
import filters.FilterTypes;
import event.Event;
import event.EventHandler;
import event.EventTracker;
import event.EventType;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * The many interfaces make this activity the callback target for the renderer, the menu fragments,
 * both players, the progress scroll view, the export manager and the event tracker, so most
 * single-letter overrides below are entry points called from those objects rather than from this
 * class.
 */
public class VideoEditActivity extends BaseEditActivity implements BackgroundCallback, g_2, VideoTextCallback, x_2, LayerCallback, e, z7.VideoFilterCallback, z7.AdUnlockCallback, c_2, CanvasCallback,
        r7.MusicCallback, DragPanelCallback, EffectPickerCallback, EffectTimelineCallback, Player.Listener, HScrollView.ScrollViewListener, com.calvotor.daguerre.widget.r_2, ExportListener, EventHandler, FitInFrameLayout.OnResizeCallback, app.sticker.PanelHost {
    /**
     * Indexed by the 4-bit play-state field (bits 48-51) of a seek request: 0 pauses, 1 plays and
     * 2 leaves playback as it is, matching how applySeekAction and isPlaying read that field; here
     * it only feeds the error text in requestThumbSeek.
     */
    public static final String[] playStateLabels = {"Pause", "Play", "Unchanged"};
    /**
     * Indexed by the 4-bit action field (bits 52-55) of a seek request, in the same order as the
     * cases of applySeekAction, so a new action needs an entry here and a case there.
     */
    public static final String[] seekActionLabels = {"None", "Dismiss loading", "remove prev clip", "remove next clip",
            "restore panel"};
    /**
     * Maps toolbar view ids to the names logged by trackMenuTap; an id not in the table is logged
     * as "Unknown".
     */
    public static final SparseArray<String> toolbarLabels;
    /**
     * Clip playlist, null until appendClips or a restore creates it. Each child's MediaItem
     * carries its SourceTag as tag, which getTagAt reads back; structural changes are made inside
     * synchronized (playlist) with the handler and a callback, so they finish asynchronously.
     */
    public ConcatenatingMediaSource mainPlaylist;
    /**
     * In the shown code this holds at most one source, read through getMusicTag(0);
     * onActivityResult clears it before adding a new track.
     */
    public ConcatenatingMediaSource musicPlaylist;
    public NativeAd nativeAd;
    public MusicInfo musicInfo;
    public FitInFrameLayout fitLayout;
    /**
     * Set by every edit; confirmDiscard asks before leaving only when it is true, and
     * onSaveInstanceState writes "prev_state" only when it is true.
     */
    public boolean hasUnsavedChanges;
    public VideoGLSurfaceView videoView;
    /**
     * When true, togglePlayPause restarts from dragRange.start instead of resuming. It is set when
     * playback ends, when a seek lands within 40 ms of a clip's end, or when play-when-ready drops
     * for reason 5.
     */
    public boolean needsPlayResume;
    public FrameLayout freeLayerContainer;
    public boolean restoringState;
    public LinearLayout playControlPanel;
    public boolean destroyed;
    public View menuSlot;
    /**
     * Makes the next releasePlayers call return at once and resets itself, so exactly one release
     * is skipped.
     */
    public boolean suppressNextRelease;
    public HorizontalScrollView mainMenuScroll;
    public boolean spareFlag;
    public HorizontalScrollView imageMenuScroll;
    /**
     * Watermark sticker. It is added to freeLayerContainer but not to freeLayers on first launch,
     * and restored layers with a close button are also kept out of freeLayers.
     */
    public GridSticker mWatermarkSticker;
    public View bottomGapView;
    public GridFreeLayer selectedLayer;
    public FrameLayout progressContainer;
    /**
     * Timed text and sticker layers. buildLayerLists hands this live list to shiftLayers and
     * trimLayers, so their range changes apply to these layers directly.
     */
    public ArrayList freeLayers;
    public HScrollView progressScroll;
    public LinearLayout progressClipList;
    public TextView progressLabel;
    public int progressItemWidth;
    public int screenWidth;
    public CGSize progressItemSize;
    public boolean extraFlag;
    public ExportManager exportManager;
    public FragmentManager fragmentManager;
    /**
     * finishExport acts only when its key equals this one; any other key is ignored.
     */
    public String exportKey;
    public MenuFragment currentMenu;
    public Bitmap exportBitmap;
    public Paint alignPaint;
    public Canvas exportCanvas;
    public VideoEditActivity activityRef;
    public RangeInfo[] exportInfos;
    public AssetBundle assetBundle;
    public CGSize cropSize;
    public String entrySource;
    public SourceTag exportTag;
    /**
     * Set while a restored project is being prepared; onActivityResult then parks picked assets in
     * pendingAssets instead of adding them to a playlist that is not ready yet.
     */
    public boolean awaitingAssets;
    public PhotoAsset[] pendingAssets;
    public b4.a_2 panelHelper;
    public NavigationGapListener layoutListener;
    /**
     * Set by v when the aspect ratio changes; E0 re-applies the ratio once when the canvas menu
     * closes and then clears it.
     */
    public boolean needsLayoutRefresh;
    public RelativeLayout editContentView;
    public RelativeLayout titleBar;
    public FrameLayout adContainer;
    /**
     * Play state captured by beginDrag. seekToFraction uses it to choose the play state of a user
     * seek, and seek action 4 shows the controls only if it is false.
     */
    public boolean wasPlaying;
    /**
     * Incremented by every seekInternal and requestThumbSeek call; its low 16 bits go into bits
     * 32-47 of the request so a completion can be matched to the seek that caused it.
     */
    public int seekCounter;
    public AdView adView;
    public ExoPlayer primaryPlayer;
    public RewardedAd rewardedAd;
    public ExoPlayer musicPlayer;
    public ProgressiveMediaSource.Factory mediaSourceFactory;
    /**
     * Canvas size in pixels, set in onCreate from the aspect table scaled to the screen width;
     * addSticker and y0 size new content from it.
     */
    public final CGSize canvasSize = new CGSize(0.0F, 0.0F);
    /**
     * Scratch values for the open menu, such as "sources" and "index" during trim or "filter" for
     * the filter menu. hideMenus clears them, so callers must put values after hiding menus, and
     * getPendingValue throws when a key is missing.
     */
    public final HashMap<String, Object> pendingValues = new HashMap<>();
    /**
     * Together with thumbQueue and a non-zero thumbSize, a non-empty list marks a thumbnail run in
     * progress; see isThumbBusy and clearThumbState.
     */
    public final ArrayList thumbTasks = new ArrayList<>();
    /**
     * Runnables queued by generateThumbnails: one per later frame, then a final one holding the
     * caller's callback.
     */
    public final ArrayDeque thumbQueue = new ArrayDeque<>();
    /**
     * Target thumbnail size; zero means no seek-based thumbnail run. initPlayers uses this to
     * choose between restoring the playhead and re-sending thumbSeekRequest.
     */
    public final CGSize thumbSize = new CGSize();
    public SourceTag thumbTag = null;
    /**
     * Tags passed to appendClips before the playlist existed, kept together with pendingDuration.
     */
    public final ArrayDeque pendingClips = new ArrayDeque<>();
    /**
     * Packed seek of the running thumbnail capture, or -1. requestThumbSeek refuses a new one
     * while this is set.
     */
    public long thumbSeekRequest = -1L;
    public long pendingDuration = -1L;
    /**
     * A view id, not an index; AspectRatios.viewIds maps it to a position in AspectRatios.sizes.
     */
    public int aspectRatioId = R.id.ratio_4_5;
    public final CGSize savedSize = new CGSize();
    /**
     * Tag of the clip being played. getCurrentTag throws when it is null, so transform callbacks
     * need a loaded clip.
     */
    public volatile SourceTag currentTag = null;
    /**
     * Playback position kept while no player exists: the segment sits in bits 56-63 and a
     * microsecond offset in the low 40 bits, as read in initPlayers, getPlayheadMs and onCreate;
     * -1 means none.
     */
    public volatile long playbackPosition = -1L;
    /**
     * Timeline playhead in ms; getPlayheadMs returns it only while primaryPlayer exists.
     */
    public volatile long playheadMs = 0L;
    // video volume in the low 32 bits, music volume in the high 32 bits
    public volatile long volumePacked = (long) Float.floatToIntBits(1.0F) << 32 | Float.floatToIntBits(1.0F);
    /**
     * Clip picked in the progress strip, or null. It drives the clip toolbar, and image-toolbar
     * trim and reorder act on it.
     */
    public SourceTag selectedTag = null;
    /**
     * Work that needs a running player. onVideoSizeChanged drains it once the player reports a
     * clip whose tag is known.
     */
    public final ArrayDeque<Runnable> uiTasks = new ArrayDeque<>(2);
    /**
     * Work deferred until the activity is visible. onStart passes it to initPlayers, which queues
     * it into uiTasks; onResume runs it directly.
     */
    public final ArrayDeque<Runnable> resumeTasks = new ArrayDeque<>(2);
    /**
     * One level per filter type, filled with 1.0 in onCreate; t stores the level of the active
     * filter and v0 reads it back when a filter is chosen again.
     */
    public final float[] filterLevels = new float[FilterTypes.getAll().length];
    /**
     * Seek in flight with its request id stamped, or -1. While set, seekTo parks new seeks in
     * pendingSeekRequest instead of starting them.
     */
    public long seekRequest = -1L;
    /**
     * Latest seek waiting behind seekRequest; a newer seek overwrites it, so only the last one is
     * kept.
     */
    public long pendingSeekRequest = -1L;
    /**
     * Counts seeks parked behind an unfinished one; seekTo resets it after 25.
     */
    public int seekStallCount = 0;
    /**
     * Working time range of the clip being trimmed, in ms within the source. Outside trim it is
     * [0, Long.MAX_VALUE], so a replay from togglePlayPause starts at 0.
     */
    public final LongSpan dragRange = new LongSpan(0L, Long.MAX_VALUE);
    public DragStatus dragStatus = DragStatus.DRAG_STATUS_NORMAL;
    public final b4.a_2 backHelper = new b4.a_2(this);
    public final x1_2 trackListener = new x1_2(this);
    /**
     * Alignment guides drawn by updateAlignIndicator: index 0 is a horizontal line's y, index 1 a
     * vertical line's x, null when hidden.
     */
    public final Float[] alignGuides = {null, null};
    /**
     * Centre of the cross drawn by updateAlignIndicator, or null.
     */
    public CGPoint alignPoint = null;

    static {
        SparseArray<String> labels = new SparseArray<>(16);
        labels.put(R.id.edit_toolbar_add, "Add");
        labels.put(R.id.edit_toolbar_trim, "Trim");
        labels.put(R.id.edit_toolbar_transform, "Canvas");
        labels.put(R.id.edit_toolbar_music, "Music");
        labels.put(R.id.edit_toolbar_text, "Text");
        labels.put(R.id.edit_toolbar_sticker, "Sticker");
        labels.put(R.id.edit_toolbar_effect, "Effect");
        labels.put(R.id.edit_toolbar_filter, "Filter");
        labels.put(R.id.edit_toolbar_bg, "Background");
        labels.put(R.id.image_toolbar_trim, "Sub_Trim");
        labels.put(R.id.image_toolbar_split, "Sub_Split");
        labels.put(R.id.image_toolbar_forward, "Sub_Forward");
        labels.put(R.id.image_toolbar_backward, "Sub_Backward");
        labels.put(R.id.image_toolbar_delete, "Sub_Delete");
        labels.put(R.id.add_sticker, "Free_Add_Sticker");
        labels.put(R.id.add_text, "Free_Add_Text");
        toolbarLabels = labels;
    }

    /**
     * Compares the request-id field in bits 32-47 with requestId; the segment in bits 56-63 plays
     * no part. For example 0x0100_0005_0000_03E8 matches 5, and -1 matches nothing.
     */
    public static boolean isSegmentMatch(int requestId, long seekReq) {
        return seekReq != -1L && (int) (seekReq >> 32 & 0xffffL) == requestId;
    }

    // bits 56-63 segment, 52-55 action, 48-51 play state, 32-47 request id, 0-31 offset ms
    public static long packSeekPosition(int segIndex, int playState, int action, long posMs) {
        // The offset must fit in an unsigned 32-bit field, since seekInternal and requestThumbSeek
        // read it back with the 0xffffffff mask.
        if (posMs < 0L || posMs > 4294967295L) {
            throw new IllegalArgumentException("seg " + segIndex + " offset out of range " + posMs);
        }
        // The int is widened before the shift, so its sign-extension bits are shifted out and
        // segments 0-255 read back through >>> 56. Example: segment 2, play state 1, action 4 and
        // 1500 ms give 0x02410000 << 32 | 1500 = 0x0241_0000_0000_05DC. The id field stays 0 until
        // seekInternal fills it.
        return (long) (segIndex << 24 | action << 20 | playState << 16) << 32 | posMs;
    }

    /**
     * Opens trimming for one clip. It pauses, saves the clip list and index in pendingValues,
     * copies the clip's range into dragRange, and replaces the whole playlist with the clip's
     * untrimmed cachedSource, so the player then holds this clip alone as segment 0. applyTagEdit
     * later rebuilds the full playlist.
     */
    public static void onTrimClick(VideoEditActivity activity, View v) {
        HashMap<String, Object> prevValues = activity.pendingValues;
        // Trim is refused while thumbnails are being made, clips are still waiting, or y7.TrimFragment is
        // already open.
        if (activity.isThumbBusy()
                || !activity.pendingClips.isEmpty()
                || activity.currentMenu instanceof y7.TrimFragment) {
            return;
        }

        activity.hideMenus(false);
        activity.trackMenuTap(v.getId());
        activity.setPlaying(false);
        // The clip-toolbar trim button acts on the clip picked in the strip; the main trim button,
        // or a missing selection, uses the clip being played.
        boolean imageTrim = v.getId() == R.id.image_toolbar_trim;
        SourceTag tag;
        if (!imageTrim || (tag = activity.selectedTag) == null) {
            tag = activity.getCurrentTag();
        }
        int selectedClip = tag.mode;
        LongSpan tagRange = tag.timeRange;
        if (imageTrim) {
            activity.hideClipMenu();
        }
        double totalMs = tag.getDuration();
        // Range ends as fractions of the source duration; a 2000-6000 ms range of a 10000 ms
        // source gives (0.2, 0.6).
        CGPoint startEndRate = new CGPoint((float) (tagRange.start / totalMs), (float) (tagRange.end / totalMs));
        LongSpan clipRange = activity.dragRange;
        clipRange.start = tagRange.start;
        clipRange.end = tagRange.end;
        SourceTag[] sources = activity.getClipTags();
        // These are put after hideMenus, which clears pendingValues. While y7.TrimFragment is the current
        // menu, getClipTags returns these sources instead of the playlist.
        prevValues.put("index", selectedClip);
        prevValues.put("sources", sources);
        activity.resetSeekState();
        // Clearing first leaves the playlist empty, so the single source added below becomes index
        // 0.
        activity.mainPlaylist.clear();
        ConcatenatingMediaSource playlist = activity.mainPlaylist;
        MediaSource item = tag.cachedSource;
        Handler handler = activity.handler;
        com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2 callback =
                new com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2(activity, tag,
                        selectedClip, startEndRate, 1);
        synchronized (playlist) {
            playlist.addMediaSource(playlist.getSize(), item, handler, callback);
        }
    }

    /**
     * Swaps the selected clip with its neighbour: the forward button moves it one place earlier
     * and the backward button one place later. Layers and effects that start in either clip travel
     * with it, then the strip views and playlist entries are swapped.
     */
    public static void onReorderClick(VideoEditActivity activity, View v) {
        activity.trackMenuTap(v.getId());
        if (activity.selectedTag == null) return;
        boolean forward = v.getId() == R.id.image_toolbar_forward;
        int position = activity.selectedTag.mode;
        int target = (forward ? -1 : 1) + position;
        // Moves past either end of the list are ignored.
        if (target < 0 || target >= activity.mainPlaylist.getSize()) return;
        activity.hasUnsavedChanges = true;

        // buildLayerLists stores each layer's start clip in the high 16 bits of its index, which
        // the loop reads to pick the layers to move.
        if (!activity.freeLayers.isEmpty() || !activity.videoView.I.isEmpty()) {
            ArrayList layerLists = activity.buildLayerLists(activity.getClipTags());
            SourceTag curr = activity.getTagAt(position);
            SourceTag dest = activity.getTagAt(target);
            long totalDur = activity.getTotalDuration();
            long currStart = curr.getOffsetMillis();
            long currDur = curr.timeRange.length();
            long destStart = dest.getOffsetMillis();
            long destDur = dest.timeRange.length();
            // New start of each clip after the swap. Example: A at 0-3000 moved behind B at
            // 3000-8000 gives currTarget 0 + 5000 = 5000 and destTarget 0; layers starting in A
            // shift by +5000 and those starting in B by -3000, with ends capped at the total.
            long currTarget = currStart < destStart ? destDur + currStart : destStart;
            long destTarget = currStart < destStart ? currStart : destStart + currDur;
            for (Object layers : layerLists) {
                for (TimelineItem layer : (List<TimelineItem>) layers) {
                    int relation = layer.getIndex() >> 16;
                    if (relation == position) {
                        long offset = currTarget - currStart;
                        layer.setRange(layer.getStartTime() + offset, Math.min(layer.getEndTime() + offset, totalDur), totalDur);
                    } else if (relation == target) {
                        long offset = destTarget - destStart;
                        layer.setRange(layer.getStartTime() + offset, Math.min(layer.getEndTime() + offset, totalDur), totalDur);
                    }
                }
            }
            activity.videoView.j(activity.getPlayheadMs(), true);
        }

        // Removing the later view and inserting it at the earlier index swaps two neighbours
        // whichever way the clip moves.
        int moveFrom = Math.max(position, target);
        int moveTo = Math.min(position, target);
        View clipView = activity.progressClipList.getChildAt(moveFrom);
        activity.progressClipList.removeViewAt(moveFrom);
        activity.progressClipList.addView(clipView, moveTo);

        ConcatenatingMediaSource playlist = activity.mainPlaylist;
        Handler handler = activity.handler;
        l1_2 callback = new l1_2(activity, 3);
        synchronized (playlist) {
            playlist.moveMediaSource(position, target, handler, callback);
        }
    }

    /**
     * Runs the follow-up encoded in a finished seek request. Play state 2 leaves playback alone;
     * actions 2 and 3 delete the clip before or after the segment in bits 56-63, and action 4
     * shows the controls only when no layer menu is open and playback was not running before the
     * drag.
     */
    public static void applySeekAction(VideoEditActivity activity, long seekReq) {
        int playState = (int) (seekReq >>> 48 & 0xfL);
        int action = (int) (0xfL & seekReq >>> 52);
        if (playState != 2) {
            activity.setPlaying(playState == 1);
        }
        switch (action) {
            case 0:
                return;
            case 1:
                activity.hideLoading();
                return;
            case 2:
                activity.deleteClip((int) (seekReq >>> 56) - 1);
                return;
            case 3:
                activity.deleteClip((int) (seekReq >>> 56) + 1);
                return;
            case 4:
                activity.setControlsVisible(!(activity.currentMenu instanceof v7.LayerFragment) && !activity.wasPlaying);
                return;
            default:
                throw new IllegalArgumentException("unsupported action " + action);
        }
    }

    /**
     * clipEndTimeMills holds cumulative clip ends. With fullContain a position belongs to the
     * first clip ending after it, so a layer start on a boundary goes to the next clip; without it
     * the end may equal a clip end or pass it by less than 34 ms. For ends [3000, 8000]: start
     * 3000 gives clip 1, end 3000 gives clip 0, end 8020 gives clip 1, and 9000 throws.
     */
    public static SourceTag findTagAt(long[] clipEndTimeMills, SourceTag[] list, long posMs, boolean fullContain) {
        long endTime = 0L;
        for (int i = 0; i < clipEndTimeMills.length; i++) {
            endTime = clipEndTimeMills[i];
            if (fullContain) {
                if (posMs < endTime) {
                    return list[i];
                }
            } else if (posMs <= endTime || Math.abs(endTime - posMs) < 34L) {
                return list[i];
            }
        }
        throw new IllegalStateException(posMs + " not in clip list " + endTime);
    }

    /**
     * Builds a background pattern bitmap for half the given size. When the pattern's f value is
     * above 1 the source is tiled over the half-size bitmap; otherwise a square size returns the
     * source itself, and other sizes are cut to the rectangle computeFitRect gives. SVG parse and
     * IO errors are logged and return null.
     */
    public static Bitmap createPatternBitmap(VideoEditActivity app, CGSize size, int id) {
        try {
            int halfSizeWidth = (int) (size.width / 2.0F);
            int halfSizeHeight = (int) (size.height / 2.0F);
            BackgroundPattern pattern = BackgroundPattern.j(app)[id];
            float scale = pattern.f;
            // Source width is half the target width divided by f; a 1080 px target with f 2 gives
            // a 540 px half width and a 270 px tile.
            int width = Math.round(halfSizeWidth / scale);
            Bitmap resource;
            if (pattern.h) {
                Bitmap bitmap = pattern.i(app.getResources());
                resource = Bitmap.createScaledBitmap(bitmap, width,
                        Math.round((float) width / bitmap.getWidth() * bitmap.getHeight()), false);
            } else {
                resource = z7.l.c(pattern.k(app), width);
            }
            if (scale > 1.0F) {
                // repeat
                Bitmap ret = Bitmap.createBitmap(halfSizeWidth, halfSizeHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(ret);
                BitmapDrawable bg = new BitmapDrawable(app.getResources(), resource);
                bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bg.setBounds(0, 0, ret.getWidth(), ret.getHeight());
                bg.draw(canvas);
                if (resource != null) resource.recycle();
                return ret;
            }
            if (size.width == size.height) {
                return resource;
            }
            Rect imageRect = CGRect.CREATOR.computeFitRect(new CGRect(0.0F, 0.0F, resource.getWidth(), resource.getHeight()), size, true, false).toRect();
            return Bitmap.createBitmap(resource, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
        } catch (SVGParseException ex) {
            Log.e("VideoEditActivity", "can not generate patten", ex);
        } catch (IOException ex) {
            Log.e("VideoEditActivity", "can not find pattern file " + id, ex);
        }
        return null;
    }

    /**
     * Music volume is in the high 32 bits and video volume in the low 32 bits, each as raw float
     * bits.
     */
    public static float unpackVolume(long packed, boolean music) {
        return Float.intBitsToFloat((int) (music ? packed >>> 32 : packed));
    }

    /**
     * Opens a gap of durationMs at posMs. Layers starting after posMs move right, layers that
     * contain posMs (including one starting exactly on it) stretch, and layers ending at or before
     * posMs stay put; every layer gets the new total. Inserting 2000 at 5000: 6000-7000 becomes
     * 8000-9000, 4000-6000 becomes 4000-8000, and 1000-5000 is unchanged.
     */
    public static long shiftLayers(long posMs, long durationMs, long totalMs, ArrayList layerLists) {
        long newTotal = durationMs + totalMs;
        for (Object layers : layerLists) {
            for (TimelineItem layer : (List<TimelineItem>) layers) {
                if (posMs < layer.getStartTime()) {
                    layer.setRange(layer.getStartTime() + durationMs, layer.getEndTime() + durationMs, newTotal);
                    continue;
                }
                if (posMs < layer.getEndTime()) {
                    layer.setRange(layer.getStartTime(), layer.getEndTime() + durationMs, newTotal);
                    continue;
                }
                layer.setRange(layer.getStartTime(), layer.getEndTime(), newTotal);
            }
        }
        return newTotal;
    }

    /**
     * A seek counts as near when it targets the playing item within three times the tag's
     * extraFlag ms; an extraFlag of 11 gives 33 ms. seekInternal and requestThumbSeek use the
     * result to finish such seeks themselves.
     */
    public static boolean isSeekNear(ExoPlayer player, SourceTag tag, int index, long offsetMs) {
        int tolerance = tag.extraFlag * 3;
        int playIndex = player.getCurrentMediaItemIndex();
        long position = player.getCurrentPosition();
        return index == playIndex && Math.abs(offsetMs - position) <= tolerance;
    }

    /**
     * Tests that a new file can be made at path. It returns false when the file already exists,
     * when creation fails, or when the probe file cannot be deleted.
     */
    public static boolean canCreateFile(String path) {
        try {
            File file = new File(path);
            if (file.createNewFile()) {
                return file.delete();
            }
            return false;
        } catch (IOException ex) {
            Log.e("VideoEditActivity", "create file failed", ex);
            return false;
        }
    }

    /**
     * Mirrors the clip about its centre, the point mapped from SourceTag.HALF_SCALE_BITS. A
     * horizontal mirror plus a half-turn equals a vertical mirror, so the vertical case adds a 180
     * degree rotation; the horizontal case rotates by 0.
     */
    @Override
    public final void A0(boolean vertical) {
        hasUnsavedChanges = true;
        VideoGLSurfaceView view = videoView;
        SourceTag tag = getCurrentTag();
        AffineMatrix transform = tag.rotateMatrix;
        long saved = transform.mapPoint(SourceTag.HALF_SCALE_BITS);
        transform.beginPivot(saved);
        transform.apply(TransformType.Scale, -1.0F, 1.0F);
        int degrees = vertical ? 180 : 0;
        transform.apply(TransformType.Rotate, (float) (degrees * Math.PI / 180.0), 0.0F);
        transform.endPivot(saved);
        view.setTransform(tag.getFinalMatrix());
    }

    /**
     * Opens the music menu with the current track, its duration, its start as a fraction of that
     * duration and both volumes. Volumes come from the live players, or from volumePacked after
     * releasePlayers saved them; a range starting at 15000 of 60000 ms gives 0.25. A music
     * playlist must exist, since getMusicTag(0) reads it.
     */
    public final void showMusicMenu() {
        hideMenus(false);
        r7.MusicFragment menu = new r7.MusicFragment();
        Bundle args = new Bundle();
        SourceTag musicTag = getMusicTag(0);
        ExoPlayer player = primaryPlayer;
        float videoVolume;
        if (player == null) {
            videoVolume = unpackVolume(volumePacked, false);
        } else {
            videoVolume = player.getVolume();
        }
        player = musicPlayer;
        float musicVolume;
        if (player == null) {
            musicVolume = unpackVolume(volumePacked, true);
        } else {
            musicVolume = player.getVolume();
        }
        AppUtils.putBundleExtras(args, "music", musicInfo,
                "durationMs", musicTag.getDuration(),
                "start", (float) ((double) musicTag.timeRange.start / musicTag.getDuration()),
                "video_volume", videoVolume,
                "music_volume", musicVolume);
        menu.setArguments(args);
        replaceMenu(menu);
    }

    @Override
    public final void onCues(CueGroup cues) {}

    /**
     * Hides title bar, menu slot and progress strip before a menu opens; the ad row goes only when
     * hideAd is true. Clearing pendingValues here is why menu values are stored after this call.
     */
    public final void hideMenus(boolean hideAd) {
        titleBar.setVisibility(View.GONE);
        adContainer.setVisibility(hideAd ? View.GONE : View.VISIBLE);
        menuSlot.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        pendingValues.clear();
    }

    @Override
    public final float C() {
        return getCurrentTag().rotateMatrix.getScale();
    }

    /**
     * Ends the filter menu using the "filter" value stored for it. With apply the renderer is set
     * to that stored value; otherwise the value is compared with the renderer's current filter and
     * the result is assigned to hasUnsavedChanges, so equal values leave the flag false.
     */
    @Override
    public final void C0(boolean apply) {
        closeMenu();
        long filter = (Long) getPendingValue(Long.class, "filter");
        if (apply) {
            videoView.setFilter(filter);
            return;
        }
        hasUnsavedChanges = filter != videoView.getFilter();
    }

    /**
     * Makes sure every clip that is not a raw resource has a thumbnail before callback runs. The
     * sample size is min(max(screen width, longest saved side), 2048): a 1080 px screen with no
     * saved size gives 1080, and a 2400 px saved side gives 2048. Any missing thumbnail shows
     * loading and hands the callback to the load callback instead of running it here.
     */
    public final void prepareClips(MediaSource[] mediaItems, Runnable callback) {
        WeakReference<VideoEditActivity> owner = new WeakReference<>(this);
        int samplesPerSide = (int) Math.min(Math.max(screenWidth, savedSize.maxSide()), 2048.0F);
        boolean allCached = true;
        for (MediaSource mediaItem : mediaItems) {
            MediaItem.LocalConfiguration localConfig = mediaItem.getMediaItem().localConfiguration;
            Object tag = localConfig == null ? null : localConfig.tag;
            if (tag instanceof SourceTag) {
                SourceTag sourceTag = (SourceTag) tag;
                if (!sourceTag.isRawResource() && sourceTag.thumbnail == null) {
                    showLoading(R.string.loading);
                    sourceTag.loadThumbnails(this, samplesPerSide,
                            new com.revenuecat.purchases.b_2(this, sourceTag, owner, mediaItems, callback, 2));
                    allCached = false;
                }
            }
        }
        if (allCached) {
            runOnUiThread(callback);
        }
    }

    @Override
    public final float D() {
        return getCurrentTag().rotateMatrix.getRotation();
    }

    @Override
    public final void onIsLoadingChanged(boolean value) {}

    /**
     * Saves both volumes into volumePacked, music high and video low, then detaches the renderer
     * from the player before releasing it, so initPlayers and showMusicMenu can restore the levels
     * later. Without a music player the music half is stored as 1.0.
     */
    public final void releasePlayers() {
        if (suppressNextRelease) {
            suppressNextRelease = false;
            return;
        }
        ExoPlayer player = primaryPlayer;
        if (player != null) {
            float videoVolume = player.getVolume();
            ExoPlayer music = musicPlayer;
            float musicVolume;
            if (music == null) {
                musicVolume = 1.0F;
            } else {
                musicVolume = music.getVolume();
            }
            volumePacked = (long) Float.floatToIntBits(musicVolume) << 32 | Float.floatToIntBits(videoVolume);
            videoView.setVideoComponent(null);
            primaryPlayer.release();
            primaryPlayer = null;
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }

    @Override
    public final boolean E(GridFreeLayer layer) {
        return true;
    }

    /**
     * Closes the canvas menu and, once after v changed the ratio, sets the current ratio on
     * fitLayout again.
     */
    @Override
    public final void E0() {
        closeMenu();
        if (needsLayoutRefresh) {
            needsLayoutRefresh = false;
            fitLayout.setRatio(fitLayout.getRatio());
        }
    }

    /**
     * Deletes one clip. beforeCurrent is taken before the playlist changes, because the removal
     * shifts the current index. Layers and effects lose the clip's span through trimLayers, and
     * the removal finishes asynchronously with callback r1.
     */
    public final void deleteClip(int index) {
        boolean beforeCurrent = index < currentTag.mode;
        SourceTag[] sources = getClipTags();
        if (!freeLayers.isEmpty() || !videoView.I.isEmpty()) {
            ArrayList layerLists = buildLayerLists(sources);
            SourceTag tag = getTagAt(index);
            trimLayers(tag.getOffsetMillis(), tag.timeRange.length(), getTotalDuration(), layerLists);
            videoView.j(getPlayheadMs(), true);
        }
        ConcatenatingMediaSource playlist = mainPlaylist;
        Handler handler = this.handler;
        r1 callback = new r1(this, index, beforeCurrent);
        synchronized (playlist) {
            playlist.getMediaSource(index);
            playlist.removeMediaSourceRange(index, index + 1, handler, callback);
        }
    }

    /**
     * Background type 1: a colour together with an aspect-ratio id.
     */
    @Override
    public final BackgroundInfo F(int color, int ratioId) {
        hasUnsavedChanges = true;
        videoView.g(null, 1, color, ratioId);
        return new BackgroundInfo(1, color, ratioId);
    }

    /**
     * Cuts the span [posMs, posMs + durationMs) out of every layer list, never shrinking a layer
     * below getDuration() and capping ends at the new total. Removing 3000-5000 of 10000 ms:
     * 2000-4000 becomes 2000-3000, 2000-6000 becomes 2000-4000, 3500-4500 is removed, 4000-7000
     * becomes 3000-5000 and 6000-9000 becomes 4000-7000, each with a getDuration() of at most
     * 1000.
     */
    public final long trimLayers(long posMs, long durationMs, long totalMs, ArrayList layerLists) {
        long newTotal = totalMs - durationMs;
        long endMs = posMs + durationMs;
        ArrayList removedLayers = new ArrayList<>();
        for (Object layersObject : layerLists) {
            List layers = (List) layersObject;
            // The removal list is reused for each layer list, so it is emptied before every pass.
            removedLayers.clear();
            for (TimelineItem layer : (List<TimelineItem>) layers) {
                // Layers ending at or before the cut only get the new total.
                if (layer.getEndTime() > posMs) {
                    if (layer.getStartTime() < posMs) {
                        if (layer.getEndTime() < endMs) {
                            long length = Math.max(posMs - layer.getStartTime(), layer.getDuration());
                            long end = Math.min(layer.getStartTime() + length, newTotal);
                            layer.setRange(layer.getStartTime(), end, newTotal);
                            continue;
                        }
                        long length = Math.max(layer.getLength() - durationMs, layer.getDuration());
                        long end = Math.min(layer.getStartTime() + length, newTotal);
                        layer.setRange(layer.getStartTime(), end, newTotal);
                        continue;
                    }
                    // Layers starting inside the cut are dropped if they also end inside it;
                    // otherwise their remaining tail is moved to posMs.
                    if (layer.getStartTime() < endMs) {
                        if (layer.getEndTime() <= endMs) {
                            removedLayers.add(layer);
                            continue;
                        }
                        layer.setRange(posMs, Math.min(Math.max(layer.getEndTime() - endMs, layer.getDuration()) + posMs, newTotal), newTotal);
                        continue;
                    }
                    layer.setRange(layer.getStartTime() - durationMs, layer.getEndTime() - durationMs, newTotal);
                    continue;
                }
                layer.setRange(layer.getStartTime(), layer.getEndTime(), newTotal);
            }
            // Removal happens after the pass so the list is not changed while it is iterated. Free
            // layers go through N, which also takes them off screen and out of freeLayers.
            for (Object removed : removedLayers) {
                TimelineItem layer = (TimelineItem) removed;
                if (layer instanceof GridFreeLayer) {
                    N((GridFreeLayer) layer);
                    continue;
                }
                if (layer instanceof VideoEffectItem) {
                    layers.remove(layer);
                }
            }
        }
        return newTotal;
    }

    @Override
    public final boolean G(s_2 dragItem) {
        return false;
    }

    /**
     * Ends an export only when key matches the current one. The renderer gets a j_2 holding the
     * callback, each collected layer is reset, and every export field is cleared so the next
     * export starts empty.
     */
    public final void finishExport(String key, Runnable callback) {
        if (!key.equals(exportKey)) {
            return;
        }
        VideoGLSurfaceView view = videoView;
        view.b(new j_2(view, callback));
        RangeInfo[] infos = exportInfos;
        if (infos != null) {
            for (RangeInfo info : infos) {
                info.reset();
            }
        }
        exportKey = null;
        exportBitmap = null;
        exportCanvas = null;
        exportInfos = null;
        exportTag = null;
        exportManager = null;
    }

    /**
     * Background type 2, chosen by type. A change is counted only when the renderer's current
     * background differs in type or value.
     */
    @Override
    public final BackgroundInfo H(int type) {
        p7.VideoBackground videoBg = videoView.getVideoBg();
        if (videoBg.a != 2 || videoBg.b != type) {
            hasUnsavedChanges = true;
        }
        videoView.g(null, 2, type, 0);
        return new BackgroundInfo(type, 0, FilterParams.DEFAULT);
    }

    /**
     * Builds the players only when none exists and a playlist is ready, with decoder fallback
     * enabled. The music player reuses the same renderers factory and starts at the saved music
     * volume. The cached playbackPosition is consumed, and any restore seek is queued in uiTasks,
     * which onVideoSizeChanged runs once the player reports a known clip.
     */
    public final void initPlayers(Runnable[] uiActions) {
        if (primaryPlayer == null && mainPlaylist != null) {
            DefaultRenderersFactory builder = new DefaultRenderersFactory(this);
            builder.setEnableDecoderFallback(true);
            primaryPlayer = new ExoPlayer.Builder(this, builder).build();
            primaryPlayer.addListener(this);
            primaryPlayer.addListener(trackListener);
            if (musicPlaylist != null && musicPlayer == null) {
                musicPlayer = new ExoPlayer.Builder(this, builder).build();
                musicPlayer.setMediaSource(musicPlaylist);
                musicPlayer.setVolume(unpackVolume(volumePacked, true));
                musicPlayer.prepare();
            }
            long cachedPosition = playbackPosition;
            playbackPosition = -1L;
            resetSeekState();
            m0_2 tracker = (m0_2) backHelper.c;
            tracker.f = tracker.d;
            primaryPlayer.setMediaSource(mainPlaylist);
            primaryPlayer.setVolume(unpackVolume(volumePacked, false));
            primaryPlayer.prepare();
            videoView.setVideoComponent(primaryPlayer);
            // With no thumbnail run the saved position is restored paused: segment 2 at 4500000 µs
            // becomes packSeekPosition(2, 0, 0, 4500). A segment beyond the current playlist is
            // dropped. During a thumbnail run its in-flight request is sent again instead.
            if (thumbSize.isZero()) {
                int currIndex = (int) (cachedPosition >>> 56);
                if (cachedPosition != -1L && currIndex < mainPlaylist.getSize()) {
                    long request = packSeekPosition(currIndex, 0, 0, (cachedPosition & 0xffffffffffL) / 1000L);
                    uiTasks.add(new o1_2(this, request, 0));
                }
            } else {
                long thumbRequest = thumbSeekRequest;
                if (thumbRequest != -1L) {
                    thumbSeekRequest = -1L;
                    uiTasks.add(new o1_2(this, thumbRequest, 1));
                }
            }
            // Tasks taken from resumeTasks in onStart wait until the player is ready, like the
            // seeks above.
            if (uiActions != null) {
                uiTasks.add(new com.revenuecat.purchases.amazon.a_2(this, uiActions));
            }
        }
    }

    /**
     * True when no menu is open or when the layer or text menu is open.
     */
    @Override
    public final boolean I() {
        MenuFragment menu = currentMenu;
        return menu == null || menu instanceof v7.LayerFragment || menu instanceof VideoTextFragment;
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int value) {}

    @Override
    public final void onMediaMetadataChanged(MediaMetadata metadata) {}

    @Override
    public final void K0() {}

    // only call from UI thread
    public final void seekTo(int index, int playState, int action, long offsetMs) {
        // Index and offset are checked against the playlist here because packSeekPosition only
        // checks the offset's range.
        if (index < 0 || index >= mainPlaylist.getSize() || offsetMs < 0L) {
            throw new IllegalArgumentException("invalid seek position " + index + ":" + offsetMs + " s:" + mainPlaylist.getSize());
        }
        long request = packSeekPosition(index, playState, action, offsetMs);
        // While a seek is unfinished the new one only replaces the parked request. After 25 parked
        // seeks a player error is shown with the parked seek kept; without an error the parked
        // seek is dropped and the new one is forced through.
        if (seekRequest != -1L) {
            pendingSeekRequest = request;
            // too many seeks queued behind an unfinished one, assume the player is stuck
            if (++seekStallCount > 24) {
                seekStallCount = 0;
                ExoPlayer player = primaryPlayer;
                ExoPlaybackException error;
                if (player != null) {
                    error = player.getPlayerError();
                } else {
                    error = null;
                }
                if (error != null) {
                    showErrorDialog(R.string.dialog_title_editor_internal_error, error.toString(), null);
                } else {
                    pendingSeekRequest = -1L;
                    seekInternal(request);
                }
                Log.w("VideoEditActivity", "seek freeze", error);
            }
            return;
        }
        seekInternal(request);
    }

    @Override
    public final void L(boolean value) {
        closeMenu();
    }

    /**
     * Converts a timeline position to a clip and an offset. The first clip ending at or after
     * posMs, or within 10 ms of it, is used, and the offset is held 8 ms short of the clip's end.
     * For a clip at 3000-8000, posMs 8000 and 8005 both give offset 4992. An empty playlist, or a
     * position past every clip, throws.
     */
    public final void seekToTimeMs(int playState, int action, long posMs) {
        if (!(currentMenu instanceof y7.TrimFragment)) {
            ConcatenatingMediaSource playlist = mainPlaylist;
            long endTime = 0L;
            if (playlist != null) {
                int count = playlist.getSize();
                for (int i = 0; i < count; i++) {
                    SourceTag source = getTagAt(i);
                    LongSpan range = source.timeRange;
                    endTime = TimeUnit.MICROSECONDS.toMillis(source.timeOffset) + range.length();
                    if (posMs <= endTime || Math.abs(endTime - posMs) < 10L) {
                        long startTime = source.getOffsetMillis();
                        long seekTime = range.length();
                        long relatedMs = Math.min(seekTime > 8L ? seekTime - 8L : seekTime, posMs - startTime);
                        seekTo(source.mode, playState, action, relatedMs);
                        return;
                    }
                }
            }
            throw new IllegalStateException(posMs + " not in clip list " + endTime);
        }
        // single clip mode
        seekTo(0, playState, action, posMs);
    }

    /**
     * Shows the rewarded ad when one has loaded, using callback for both content and reward
     * events; returns whether it was shown.
     */
    @Override
    public final boolean M(z6.i_2 callback) {
        RewardedAd ad = rewardedAd;
        boolean ready = ad != null;
        if (ready) {
            ad.setFullScreenContentCallback(callback);
            ad.show(this, callback);
            z7.g_2.d(this);
        }
        return ready;
    }

    @Override
    public final void initViews() {
        M0();
    }

    /**
     * Wires toolbar and playback buttons, the back dispatcher and the layout views. Both trim
     * buttons share one listener code, as do the forward and backward buttons and the video view
     * and play button, so the handlers tell them apart by view id.
     */
    @Override
    public final b0_2 M0() {
        findViewById(R.id.edit_content_view).setOnClickListener(new k1_2(this, 13));
        findViewById(R.id.video_view).setOnClickListener(new k1_2(this, 4));
        findViewById(R.id.play_control_replay).setOnClickListener(new k1_2(this, 5));
        findViewById(R.id.play_control_play).setOnClickListener(new k1_2(this, 4));
        findViewById(R.id.edit_toolbar_trim).setOnClickListener(new k1_2(this, 16));
        findViewById(R.id.edit_toolbar_transform).setOnClickListener(new k1_2(this, 6));
        findViewById(R.id.edit_toolbar_music).setOnClickListener(new k1_2(this, 7));
        findViewById(R.id.edit_toolbar_text).setOnClickListener(new k1_2(this, 8));
        findViewById(R.id.edit_toolbar_sticker).setOnClickListener(new k1_2(this, 9));
        findViewById(R.id.edit_toolbar_effect).setOnClickListener(new k1_2(this, 10));
        findViewById(R.id.edit_toolbar_filter).setOnClickListener(new k1_2(this, 14));
        findViewById(R.id.edit_toolbar_bg).setOnClickListener(new k1_2(this, 15));
        findViewById(R.id.image_toolbar_trim).setOnClickListener(new k1_2(this, 16));
        findViewById(R.id.image_toolbar_split).setOnClickListener(new k1_2(this, 0));
        findViewById(R.id.image_toolbar_forward).setOnClickListener(new k1_2(this, 1));
        findViewById(R.id.image_toolbar_backward).setOnClickListener(new k1_2(this, 1));
        findViewById(R.id.image_toolbar_delete).setOnClickListener(new k1_2(this, 2));
        findViewById(R.id.edit_toolbar_add).setOnClickListener(new k1_2(this, 3));

        getOnBackPressedDispatcher().addCallback(this, new n0_2(9, this, true));
        return new b0_2(findViewById(R.id.edit_title_bar), findViewById(R.id.bottom_gap_view));
    }

    /**
     * Marks only selectedView as selected among the container's children; null clears every
     * selection.
     */
    public final void selectLayerView(GridFreeLayer selectedView) {
        ViewGroup container = freeLayerContainer;
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                child.setSelected(child == selectedView);
            }
        }
    }

    /**
     * Removes a layer from the screen and from freeLayers. The index is read first so the layer
     * menu's adapter can be told which row went. Removing the watermark counts as an edit. In the
     * text menu the menu view is hidden and z ends editing; in the layer menu the menu closes once
     * no layers remain.
     */
    @Override
    public final void N(GridFreeLayer layerItem) {
        int index = freeLayers.indexOf(layerItem);
        layerItem.onRelease();
        freeLayerContainer.removeView(layerItem);
        freeLayers.remove(layerItem);
        if (layerItem == mWatermarkSticker) {
            mWatermarkSticker = null;
            hasUnsavedChanges = true;
        }

        MenuFragment menu = currentMenu;
        if (menu instanceof v7.LayerFragment) {
            RecyclerView.Adapter adapter = ((v7.LayerFragment) menu).j.getAdapter();
            if (adapter != null) adapter.notifyItemRemoved(index);
        }

        Fragment fragment = currentMenu;
        if (fragment instanceof VideoTextFragment) {
            View view = fragment.getView();
            if (view != null) view.setVisibility(View.GONE);
            z();
            return;
        }
        if (fragment instanceof v7.LayerFragment && freeLayers.isEmpty()) {
            View view = fragment.getView();
            if (view != null) view.setVisibility(View.GONE);
            refreshControls();
        }
    }

    /**
     * Uses the menu colour while a menu is open and the panel colour otherwise, for both the gap
     * view and the navigation bar.
     */
    public final void adjustNavBar(boolean menuShown) {
        int color = ContextCompat.getColor(this, menuShown ? R.color.edit_menu_bg : R.color.edit_panel_bg);
        bottomGapView.setBackgroundColor(color);
        UiUtils.setNavigationBarStyle(getWindow(), NavStyle.NAV_STYLE_DARK, color);
    }

    @Override
    public final void onTracksChanged(Tracks value) {}

    /**
     * Starting playback clears layer and clip selection. Both players follow the same flag so
     * music stays in step, and a timeline menu is told the new state.
     */
    public final void setPlaying(boolean play) {
        ExoPlayer player = primaryPlayer;
        if (player != null) {
            player.setPlayWhenReady(play);
        }
        ExoPlayer music = musicPlayer;
        if (music != null) {
            music.setPlayWhenReady(play);
        }
        MenuFragment menu = currentMenu;
        if (menu instanceof v7.TimelineMenu) {
            ((v7.TimelineMenu) menu).a(play);
            // Pausing in a v7.TimelineMenu menu outside a drag shows every layer again.
            if (!play && dragStatus == DragStatus.DRAG_STATUS_NORMAL) {
                showAllLayers();
            }
        }
        if (play) {
            selectLayerView(null);
            hideClipMenu();
        }
    }

    /**
     * Shows or hides the play control panel.
     */
    public final void setControlsVisible(boolean visible) {
        playControlPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns picked assets into tagged playlist sources, appended after existing clips with chained
     * microsecond offsets. Videos keep their own duration; still images get an 8000 ms source and
     * a 2000 ms range, as noted below. Layers are re-timed before prepareClips makes thumbnails
     * and the callback adds the clips.
     */
    public final void addAssets(PhotoAsset[] assets) {
        ConcatenatingMediaSource playlist = mainPlaylist;
        boolean append = playlist != null && playlist.getSize() > 0;
        int index = append ? mainPlaylist.getSize() : 0;
        long prevEndUs = index == 0 ? 0L : getTagAt(index - 1).getEndTime();
        MediaSource[] mediaItems = new MediaSource[assets.length];
        ArrayList<SourceTag> tagList = new ArrayList<>(assets.length);
        int itemIndex = 0;
        long addedMs = 0L;
        for (PhotoAsset asset : assets) {
            long timelineMs = asset.isVideo() ? asset.duration : 8000L;
            // For still images the width and height are packed into this value through
            // FixedMath.pack; videos pass 0.
            long clipUs = asset.isVideo() ? 0L : FixedMath.pack(asset.width, asset.height);
            SourceTag tag = new SourceTag(timelineMs, asset.getUri(), clipUs, index, prevEndUs);
            Uri uri = tag.getPlayUri();
            String cacheKey = tag.getCacheKey();
            ProgressiveMediaSource.Factory factory = getMediaSourceFactory();
            ProgressiveMediaSource source = factory.createMediaSource(new MediaItem.Builder().setUri(uri)
                    .setCustomCacheKey(cacheKey).setTag(tag).build());
            MediaSource item = source;
            tag.cachedSource = source;
            LongSpan range = tag.timeRange;
            // still images play a 2 s range
            if (!asset.isVideo()) {
                range.end = 2000L;
                item = tag.buildMediaSource();
            }
            mediaItems[itemIndex++] = item;
            tagList.add(tag);
            addedMs = range.length() + addedMs;
            prevEndUs = tag.getEndTime();
            index++;
        }

        // Inserting at the old end moves no layer, because every layer ends by then; shiftLayers
        // only gives each layer the new total. Two clips of 3000 and 2000 ms plus one image make a
        // total of 7000.
        if (append) {
            SourceTag[] prevSources = getClipTags();
            if (!freeLayers.isEmpty() || !videoView.I.isEmpty()) {
                ArrayList layerLists = buildLayerLists(prevSources);
                long total = 0L;
                for (SourceTag source : prevSources) total = source.timeRange.length() + total;
                shiftLayers(total, addedMs, total, layerLists);
                videoView.j(getPlayheadMs(), true);
            }
        }

        prepareClips(mediaItems, new androidx.emoji2.text.l(this, 20, mediaItems, tagList));
    }

    /**
     * Opens the sticker menu, passing the height of the content view above the bottom gap,
     * measured before hideMenus changes the layout, and the cutout height.
     */
    public final void openStickerMenu() {
        setPlaying(false);
        setControlsVisible(false);
        int height = editContentView.getHeight() - bottomGapView.getHeight();
        hideMenus(false);
        t7.VideoStickerFragment menu = new t7.VideoStickerFragment();
        Bundle args = new Bundle();
        args.putInt("height", height);
        args.putInt("cutoutHeight", cutoutHeight);
        menu.setArguments(args);
        panelHelper = new b4.a_2(this, menu, 15);
        replaceMenu(menu);
    }

    /**
     * Handles a tap on a layer after bringing it to front. A layer with a close button, the
     * watermark, opens the remove-watermark dialog instead. Any other tap toggles selection, and
     * the layer menu is told the selected index, or -1.
     */
    @Override
    public final void R(GridFreeLayer layerItem) {
        layerItem.bringToFront();
        if (layerItem.hasCloseButton()) {
            setPlaying(false);
            layerItem.setSelected(false);
            WeakReference<VideoEditActivity> activityReference = new WeakReference<>(this);
            WeakReference<GridFreeLayer> layerReference = new WeakReference<>(layerItem);
            // The ad manager loads the rewarded ad while the dialog is up.
            RewardedAd.load(this, getString(R.string.rewarded_unlock_id), AdManager.newRequest(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    d(ad);
                }
            });
            a2.d_2 titles = new a2.d_2(R.string.dialog_title_remove_watermark,
                    R.string.dialog_title_remove_watermark_success,
                    R.string.dialog_title_remove_watermark_failed);
            DialogShower.show(this, AppUtils.buildWatermarkDialog(this, new v6.r_2(titles, activityReference, layerReference), 0,
                    new com.facebook.login.b_2(this, 4)));
            return;
        }
        // Tapping the selected layer again deselects it, except for a text layer while VideoTextFragment is
        // open.
        if (selectedLayer != layerItem) {
            selectedLayer = layerItem;
        } else if (!(layerItem instanceof GridText) || !(currentMenu instanceof VideoTextFragment)) {
            selectedLayer = null;
        }

        selectLayerView(selectedLayer);
        MenuFragment menu = currentMenu;
        if (menu instanceof v7.LayerFragment) {
            GridFreeLayer layer = selectedLayer;
            ((v7.LayerFragment) menu).w(layer == null ? -1 : freeLayers.indexOf(layer));
        }
    }

    /**
     * Adds an effect from the playhead. Its length is max(time left, default length) capped at
     * maxDuration, and it is moved back if it would run past the end. Total 10000, playhead 9000,
     * default 3000 and max 5000 give 3000 ms, so 9000-12000 is moved to 7000-10000. The effect
     * timeline menu is then opened.
     */
    public final void addEffect(int templateId) {
        hasUnsavedChanges = true;
        long totalDur = getTotalDuration();
        long playhead = getPlayheadMs();
        VideoEffect effect = VideoEffect.all(activityRef)[templateId];
        long duration = Math.min(effect.maxDuration, Math.max(totalDur - playhead, effect.duration));
        long endTime = playhead + duration;
        long start;
        if (endTime > totalDur) {
            start = totalDur - duration;
            endTime = duration + start;
        } else {
            start = playhead;
        }
        VideoGLSurfaceView view = videoView;
        view.I.add(new VideoEffectItem(effect, start, endTime, totalDur));
        view.j(playhead, true);
        MenuFragment menu = currentMenu;
        if (menu instanceof VideoEffectPickFragment) {
            ((VideoEffectPickFragment) menu).refresh();
            closeMenu();
        }
        openEffectMenu();
    }

    /**
     * New text starts at the playhead fraction, capped at 0.95 so it keeps a visible span, and
     * runs to the end. "W" is set as placeholder text before R selects the layer and editing
     * begins.
     */
    public final void addTextLayer() {
        setPlaying(false);
        setControlsVisible(false);
        GridText text = new GridText(activityRef);
        text.setLayerCallback(this);
        text.updateText("W", false);
        text.setRangeFraction(Math.min(getProgressFraction(), 0.95F), 1.0F, getTotalDuration());
        freeLayerContainer.addView(text);
        freeLayers.add(text);
        R(text);
        text.beginEditing();
    }

    /**
     * Clears one alignment guide: isX removes the vertical line, otherwise the horizontal one.
     */
    @Override
    public final void S(int index, boolean isX) {
        alignGuides[isX ? 1 : 0] = null;
        updateAlignIndicator();
    }

    /**
     * Before any playlist exists it is created from the items, and the duration and tags are kept
     * in pendingDuration and pendingClips. Otherwise the items are appended asynchronously and the
     * callback gets the tags and duration.
     */
    public final void appendClips(MediaSource[] mediaItems, List tags, long durationMs) {
        ConcatenatingMediaSource playlist = mainPlaylist;
        if (playlist == null) {
            mainPlaylist = new ConcatenatingMediaSource(mediaItems);
            pendingDuration = durationMs;
            pendingClips.addAll(tags);
            return;
        }
        hasUnsavedChanges = true;
        List items = Arrays.asList(mediaItems);
        Handler handler = this.handler;
        com.facebook.appevents.internal.a_2 callback = new com.facebook.appevents.internal.a_2(this, tags, durationMs, 1);
        synchronized (playlist) {
            playlist.addMediaSources(playlist.getSize(), items, handler, callback);
        }
    }

    /**
     * A dialog with only a confirm button; a null message shows the title alone.
     */
    public final void showErrorDialog(int titleId, String message, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(message);
        AlertDialog dialog = builder.setNegativeButton(R.string.dialog_button_confirm, null).create();
        dialog.setOnDismissListener(onDismiss);
        DialogShower.show(this, dialog);
    }

    /**
     * msgId 0 means no message.
     */
    @Override
    public final void T(int titleId, int msgId, DialogInterface.OnDismissListener onDismiss) {
        showErrorDialog(titleId, msgId == 0 ? null : getString(msgId), onDismiss);
    }

    /**
     * Clears the picked clip, hides the clip toolbar and unselects every strip view.
     */
    public final void hideClipMenu() {
        selectedTag = null;
        imageMenuScroll.setVisibility(View.GONE);
        for (int i = 0; i < progressClipList.getChildCount(); i++) {
            View child = progressClipList.getChildAt(i);
            child.setSelected(false);
        }
    }

    public final void showAllLayers() {
        ViewGroup container = freeLayerContainer;
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing both requests lets the next seekTo start at once; it is called before the playlist
     * is rebuilt so no request for the old layout is waited on.
     */
    public final void resetSeekState() {
        pendingSeekRequest = -1L;
        seekRequest = -1L;
    }

    /**
     * Opens the layer menu with the progress fraction and play state. Text layers whose u() is
     * true are removed first, walking backwards so indices stay valid.
     */
    public final void openOverlayMenu() {
        setPlaying(false);
        setControlsVisible(false);
        // drop empty text layers
        for (int i = freeLayers.size() - 1; i >= 0; i--) {
            GridFreeLayer gridFreeLayer = (GridFreeLayer) freeLayers.get(i);
            if (gridFreeLayer instanceof GridText && ((GridText) gridFreeLayer).u()) {
                gridFreeLayer.onRelease();
                freeLayerContainer.removeView(gridFreeLayer);
                freeLayers.remove(i);
            }
        }

        v7.LayerFragment menu = new v7.LayerFragment();
        Bundle args = new Bundle();
        AppUtils.putBundleExtras(args,
                "progress", getProgressFraction(),
                "play_status", isPlaying());
        menu.setArguments(args);
        hideMenus(false);
        replaceMenu(menu);
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata value) {}

    /**
     * Clears all four markers that isThumbBusy checks.
     */
    public final void clearThumbState() {
        thumbTasks.clear();
        thumbQueue.clear();
        CGSize size = thumbSize;
        size.width = 0.0F;
        size.height = 0.0F;
        thumbTag = null;
        thumbSeekRequest = -1L;
    }

    /**
     * currentMenu is set before the transaction so instanceof checks see the new menu at once.
     * commitAllowingStateLoss lets this run after the state has been saved.
     */
    public final void replaceMenu(MenuFragment menu) {
        currentMenu = menu;
        panelHelper = new b4.a_2(this, menu, 15);
        adjustNavBar(true);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, 0, 0);
        transaction.replace(R.id.edit_sub_menu_stub, menu, "currMenuTag");
        transaction.commitAllowingStateLoss();
        // Opening y7.TrimFragment sets the renderer's O flag and redraws; closeMenu reverses it.
        if (menu instanceof y7.TrimFragment) {
            VideoGLSurfaceView view = videoView;
            if (view != null && !view.O) {
                view.O = true;
                view.h(true, true);
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame() {}

    /**
     * Toggles selection of a strip clip. Choosing a new clip pauses and seeks there if it is not
     * playing: to its start when it lies after the current clip, and to 8 ms before its end when
     * it lies before it. For a 5000 ms clip that is 4992. Tapping the selected clip deselects it
     * and hides the clip toolbar.
     */
    public final void onClipSelected(View v) {
        boolean selected = v.isSelected();
        SourceTag selTag;
        if (!selected) {
            setPlaying(false);
            int index = progressClipList.indexOfChild(v);
            selTag = getTagAt(index);
            if (currentTag.mode != index) {
                long offsetMs;
                if (currentTag.mode < index) {
                    offsetMs = 0L;
                } else {
                    long duration = selTag.timeRange.length();
                    offsetMs = Math.max(0L, duration - 8L);
                }
                seekTo(index, 0, 0, offsetMs);
            }
        } else {
            selTag = null;
        }

        View sel = selected ? null : v;
        for (int i = 0; i < progressClipList.getChildCount(); i++) {
            View child = progressClipList.getChildAt(i);
            child.setSelected(child == sel);
        }

        setControlsVisible(true);
        imageMenuScroll.setVisibility(selected ? View.GONE : View.VISIBLE);
        selectedTag = selTag;
    }

    /**
     * A tap on the timeline outside every clip clears the clip selection.
     */
    public final void onEmptyAreaTapped() {
        hideClipMenu();
        setControlsVisible(!isPlaying());
    }

    /**
     * Opens the effect timeline menu with the same progress and play-state arguments as the layer
     * menu.
     */
    public final void openEffectMenu() {
        c7.EffectTimelineFragment menu = new c7.EffectTimelineFragment();
        Bundle args = new Bundle();
        AppUtils.putBundleExtras(args,
                "progress", getProgressFraction(),
                "play_status", isPlaying());
        menu.setArguments(args);
        setControlsVisible(false);
        hideMenus(false);
        replaceMenu(menu);
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean value) {}

    public final SourceTag getCurrentTag() {
        SourceTag tag = currentTag;
        if (tag == null) {
            throw new IllegalStateException("curr tag can not be null");
        }
        return tag;
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    /**
     * Restores what hideMenus hid and removes the menu fragment, but leaves pendingValues alone so
     * applyTagEdit and C0 can still read them after closing.
     */
    public final void closeMenu() {
        titleBar.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        menuSlot.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        panelHelper = null;
        MenuFragment menu = currentMenu;
        currentMenu = null;
        adjustNavBar(false);
        if (menu != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(menu);
            transaction.commit();
            if (menu instanceof y7.TrimFragment) {
                VideoGLSurfaceView view = videoView;
                if (view != null && view.O) {
                    view.O = false;
                    view.h(true, true);
                }
            }
        }
    }

    /**
     * Starts one thumbnail seek and refuses a second while one is in flight. The old id bits 32-47
     * are cleared and the next counter value is put there; a counter at 0xFFFF wraps to id 0. The
     * seek goes out only when a player exists, otherwise it waits in thumbSeekRequest for
     * initPlayers. Like seekInternal, a near seek is completed through an l1_2 posted to the UI
     * thread.
     */
    public final void requestThumbSeek(long request) {
        if (request == -1L) {
            throw new IllegalArgumentException("invalid thumb seek request");
        }
        if (thumbSeekRequest != -1L) {
            long pending = thumbSeekRequest;
            throw new IllegalStateException("still seeking " + (pending == -1L ? "NO_SEEK_REQ"
                    : (int) (pending >> 32 & 0xffffL) + "-[" + (int) (pending >>> 56) + ":" + (0xffffffffL & pending) + "ms] s:"
                    + playStateLabels[(int) (pending >>> 48 & 0xfL)] + " a:" + seekActionLabels[(int) (pending >>> 52 & 0xfL)]));
        }
        int requestId = ++seekCounter & 0xffff;
        long thumbRequest = ~0xffff00000000L & request | (long) requestId << 32;
        thumbSeekRequest = thumbRequest;
        if (primaryPlayer != null) {
            int index = (int) (thumbRequest >>> 56);
            long offsetMs = thumbRequest & 0xffffffffL;
            SourceTag tag = getTagAt(index);
            boolean near = isSeekNear(primaryPlayer, tag, index, offsetMs);
            trackListener.seekTo(primaryPlayer, index, requestId, offsetMs);
            if (near) {
                runOnUiThread(new l1_2(this, 0));
            }
        }
    }

    /**
     * Draws the guides and cross into a Picture sized to the video view and shows it in the
     * indicator image; with nothing to show the image is cleared. The paint is built once and
     * reused.
     */
    public final void updateAlignIndicator() {
        if (alignPaint == null) {
            alignPaint = new Paint();
            alignPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.mt_color, null));
            alignPaint.setStyle(Paint.Style.STROKE);
            alignPaint.setStrokeWidth(com.bumptech.glide.e_2.l(activityRef, 1.0F));
            alignPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 0.0F));
        }
        ImageView indicator = (ImageView) findViewById(R.id.align_indicator);
        Float[] guides = alignGuides;
        if (guides[0] == null && guides[1] == null && alignPoint == null) {
            indicator.setImageDrawable(null);
            return;
        }
        Picture picture = new Picture();
        int ww = videoView.getWidth();
        int wh = videoView.getHeight();
        Canvas pc = picture.beginRecording(ww, wh);
        Float horizontal = guides[0];
        if (horizontal != null) {
            pc.drawLine(0.0F, horizontal, ww, guides[0], alignPaint);
        }
        Float vertical = guides[1];
        if (vertical != null) {
            pc.drawLine(vertical, 0.0F, guides[1], wh, alignPaint);
        }
        PointF point = alignPoint;
        if (point != null) {
            // Cross arms use an integer eighth of the width: 1080 px gives 135 px on each side of
            // the point.
            float rectSize = ww / 8;
            float x = point.x;
            float y = point.y;
            pc.drawLine(x - rectSize, y, x + rectSize, y, alignPaint);
            PointF crossPoint = alignPoint;
            float crossX = crossPoint.x;
            float crossY = crossPoint.y;
            pc.drawLine(crossX, crossY - rectSize, crossX, crossY + rectSize, alignPaint);
        }
        picture.endRecording();
        indicator.setImageDrawable(new PictureDrawable(picture));
    }

    /**
     * Opens the promotion screen with the sub-tag as "type" and the scene id as "index".
     */
    @Override
    public final void a(int sceneId, String subTag) {
        Intent intent = new Intent(this, ProPromoActivity.class);
        intent.putExtra("type", subTag);
        intent.putExtra("index", sceneId);
        launch.ActivityLauncher.startActivity(this, intent);
    }

    @Override
    public final int a0() {
        return aspectRatioId;
    }

    /**
     * Makes count thumbnails of a clip, one every stepMs. A cached first frame on disk sends a job
     * to the scheduler; a live in-memory thumbnail runs the job at once, and a recycled one is
     * reloaded first. Otherwise frames are captured by seeking, one paused seek per frame: count 5
     * and step 1250 queue seeks at 1250, 2500, 3750 and 5000 after the first at 0, then the final
     * callback task.
     */
    public final void generateThumbnails(SourceTag tag, double stepMs, int count, CGSize size, boolean trim, w1_2 callback) {
        int segment;
        // Trim thumbnails always address segment 0, as seeks do while y7.TrimFragment is open.
        if (trim) {
            segment = 0;
        } else {
            segment = tag.mode;
        }
        setPlaying(false);
        boolean busy = isThumbBusy();
        CGSize targetSize = thumbSize;
        ArrayDeque queue = thumbQueue;
        if (busy) {
            // Only one run at a time; a second call while any marker is set throws.
            throw new IllegalStateException("there is thumb task running " + thumbTasks + " " + queue + " " + targetSize);
        }
        showLoading(R.string.loading);
        String format = (trim ? "trim" : "preview").concat("_%x_%d.jpg");
        Object[] formatArgs = {tag.uriHash, 0};
        String path = FileStorage.getPath("video_preview", LocaleUtils.formatString(format, formatArgs));
        if (new File(path).exists()) {
            androidx.media3.exoplayer.e1_2 task = new androidx.media3.exoplayer.e1_2(this, count, format, tag, callback, 1);
            DaguerreApp.instance.scheduler.submit(task);
            return;
        }
        if (!tag.isRawResource()) {
            Bitmap bitmap = tag.thumbnail;
            if (bitmap != null) {
                androidx.media3.exoplayer.e1_2 task = new androidx.media3.exoplayer.e1_2(this, count, tag, size, callback, 2);
                if (!bitmap.isRecycled()) {
                    task.run();
                    return;
                }
                tag.loadThumbnails(this, (int) Math.min(Math.max(screenWidth, savedSize.maxSide()), 2048.0F), task);
                return;
            }
        }
        targetSize.width = size.width;
        targetSize.height = size.height;
        thumbTag = tag;
        for (int i = 1; i < count; i++) {
            long request = packSeekPosition(segment, 2, 0, Math.round(i * stepMs));
            queue.add(new o1_2(this, request, 2));
        }
        queue.add(new a8.d_2(this, callback, format, tag, 7));
        requestThumbSeek(packSeekPosition(segment, 2, 0, 0L));
    }

    /**
     * Returns the live lists of free layers and renderer effects, leaving out empty ones, after
     * tagging every item with startClip << 16 | endClip. A layer at 2500-6000 over clip ends
     * [3000, 8000] gets 0 << 16 | 1; onReorderClick reads the high half.
     */
    public final ArrayList buildLayerLists(SourceTag[] tags) {
        ArrayList layerLists = new ArrayList<>(2);
        long[] clipEndTimeMills = new long[tags.length];
        long total = 0L;
        for (int i = 0; i < tags.length; i++) {
            total += tags[i].timeRange.length();
            clipEndTimeMills[i] = total;
        }
        if (!freeLayers.isEmpty()) {
            layerLists.add(freeLayers);
        }
        ArrayList effects = videoView.I;
        if (!effects.isEmpty()) {
            layerLists.add(effects);
        }
        for (Object layers : layerLists) {
            for (TimelineItem layer : (List<TimelineItem>) layers) {
                long start = layer.getStartTime();
                long end = layer.getEndTime();
                layer.setIndex(findTagAt(clipEndTimeMills, tags, start, true).mode << 16
                        | findTagAt(clipEndTimeMills, tags, end, false).mode);
            }
        }
        return layerLists;
    }

    /**
     * Checks the clip the player reports against the known tags. For a raw-resource clip whose
     * trimDuration is unset, the player's duration is stored, and when it differs from
     * sourceDuration the range end is clamped to it and offsets are recomputed. Then uiTasks is
     * drained, so queued seeks run only once a known clip has reported a size.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize info) {
        String key = trackListener.currentKey(primaryPlayer);
        if (!key.isEmpty()) {
            SourceTag tag = findTagByKey(key);
            if (tag != null) {
                ExoPlayer player = primaryPlayer;
                if (player != null) {
                    Timeline timeline = player.getCurrentTimeline();
                    MediaItem mediaItem;
                    if (timeline.isEmpty()) {
                        mediaItem = null;
                    } else {
                        mediaItem = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window(), 0L).mediaItem;
                    }
                    if (mediaItem != null) {
                        MediaItem.LocalConfiguration localConfig = mediaItem.localConfiguration;
                        if (localConfig != null && localConfig.tag == tag && tag.isRawResource()) {
                            long mediaDuration = primaryPlayer.getDuration();
                            if (mediaDuration > 0L && tag.trimDuration <= 0L) {
                                tag.trimDuration = mediaDuration;
                                if (mediaDuration != tag.sourceDuration) {
                                    LongSpan range = tag.timeRange;
                                    if (range.end > mediaDuration) {
                                        range.end = mediaDuration;
                                        recalcClipTimes();
                                    }
                                }
                            }
                        }
                    }
                    while (true) {
                        Runnable task = uiTasks.poll();
                        if (task == null) {
                            return;
                        }
                        task.run();
                    }
                }
            }
        }
    }

    @Override
    public final void onCues(List cues) {}

    /**
     * Built on first use and shared by every clip and music source; onDestroy drops it.
     */
    public final ProgressiveMediaSource.Factory getMediaSourceFactory() {
        if (mediaSourceFactory == null) {
            DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(this);
            DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
            mediaSourceFactory = new ProgressiveMediaSource.Factory(upstreamFactory, extractor);
        }
        return mediaSourceFactory;
    }

    /**
     * Moves the strip to the playhead unless scrollState is non-zero, updates the time label, and
     * asks each layer to show itself for the playhead. With a 5000 px list in a 1080 px view the
     * scroll range is 3920, so halfway puts scrollX at 1960; the half-screen padding set in
     * onCreate centres the playhead.
     */
    public final long updateProgress() {
        long playhead = getPlayheadMs();
        long totalDur = getTotalDuration();
        float fraction = (float) ((double) playhead / totalDur);
        if (progressScroll.scrollState == 0) {
            int scrollMax = progressClipList.getWidth() - progressScroll.getWidth();
            progressScroll.setScrollX(Math.round(scrollMax * fraction));
        }
        progressLabel.setText(LocaleUtils.formatTime(playhead, true));
        MenuFragment menu = currentMenu;
        boolean updatePreview = menu instanceof v7.TimelineMenu;
        if (updatePreview) {
            ((v7.TimelineMenu) menu).b(fraction);
        }
        // Display mode: 2 while y7.TrimFragment is open, 1 when paused in a v7.TimelineMenu menu without a drag, 0
        // otherwise.
        for (Object layerItem : freeLayers) {
            ((GridFreeLayer) layerItem).applyEffect(currentMenu instanceof y7.TrimFragment ? 2
                            : updatePreview && !isPlaying() && dragStatus == DragStatus.DRAG_STATUS_NORMAL ? 1 : 0,
                    playhead, fraction, totalDur);
        }
        return playhead;
    }

    @Override
    public final void onAudioSessionIdChanged(int value) {}

    /**
     * Gathers text and sticker layers for saving or export in container order, so the watermark is
     * included though it is not in freeLayers. Empty texts are skipped, forOriginal picks the
     * translate instead of the centre, time ranges are scaled to durationMs, and a ratio other
     * than 1 rescales each entry.
     */
    public final RangeInfo[] collectLayers(float ratio, long durationMs, boolean forOriginal) {
        ArrayList<RangeInfo> layers = new ArrayList<>();
        for (int i = 0; i < freeLayerContainer.getChildCount(); i++) {
            View child = freeLayerContainer.getChildAt(i);
            if (child instanceof GridText) {
                GridText view = (GridText) child;
                String content = view.getText();
                if (!content.isEmpty()) {
                    TextInfo normalizedInfo = new TextInfo(view.getTextInfo(), 1.0F);
                    CGPoint translate = forOriginal ? view.getTranslate() : view.getCenter();
                    CGSize size = view.getSize();
                    float rotateRad = view.getRotation();
                    normalizedInfo.position = translate;
                    normalizedInfo.size = size;
                    normalizedInfo.rotation = rotateRad;
                    normalizedInfo.text = content;
                    CGPoint startEndRatio = view.getRange();
                    normalizedInfo.timeRange = new LongSpan(startEndRatio, durationMs);
                    if (ratio != 1.0F) {
                        normalizedInfo = new TextInfo(normalizedInfo, ratio);
                    }
                    layers.add(normalizedInfo);
                }
            } else if (child instanceof GridSticker) {
                StickerInfo info = ((GridSticker) child).getStickerInfo(durationMs);
                if (ratio != 1.0F) {
                    info = info.scale(ratio);
                }
                layers.add(info);
            }
        }
        return layers.toArray(new RangeInfo[0]);
    }

    /**
     * A user seek plays or pauses according to wasPlaying and uses action 4 to restore the
     * controls; other seeks keep playback as it is and take no action. Fraction 0.25 of 8000 ms
     * seeks to 2000.
     */
    public final void seekToFraction(double fraction, boolean fromUser) {
        long progressMs = Math.round(fraction * getTotalDuration());
        seekToTimeMs(fromUser ? (wasPlaying ? 1 : 0) : 2, fromUser ? 4 : 0, progressMs);
    }

    @Override
    public final void d(RewardedAd ad) {
        this.rewardedAd = ad;
    }

    /**
     * Playhead as a fraction of the total length.
     */
    public final float getProgressFraction() {
        return (float) ((double) getPlayheadMs() / getTotalDuration());
    }

    /**
     * Clamps the scroll to the strip before turning it into a fraction: posX 4200 with a 3920 px
     * range seeks to the end.
     */
    public final void scrollProgress(int posX, boolean fromUser) {
        int scrollMax = progressClipList.getWidth() - progressScroll.getWidth();
        seekToFraction((double) Math.max(0, Math.min(posX, scrollMax)) / scrollMax, fromUser);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {}

    /**
     * Gives each clip's end as a fraction of the total, plus the playhead fraction when asked.
     * Ends at 3000 and 8000 of 8000 give 0.375 and 1.0.
     */
    public final float[] getClipEndFractions(boolean withPlayhead) {
        float[] fractions = new float[mainPlaylist.getSize() + (withPlayhead ? 1 : 0)];
        double totalDur = getTotalDuration();
        for (int i = 0; i < mainPlaylist.getSize(); i++) {
            SourceTag tag = getTagAt(i);
            long startMs = TimeUnit.MICROSECONDS.toMillis(tag.timeOffset);
            fractions[i] = (float) ((tag.timeRange.length() + startMs) / totalDur);
        }
        if (withPlayhead) {
            fractions[mainPlaylist.getSize()] = (float) (getPlayheadMs() / totalDur);
        }
        return fractions;
    }

    /**
     * Re-numbers clips and chains their microsecond offsets so each clip starts where the previous
     * one ends; getTotalDuration and the seek code depend on this chain.
     */
    public final void recalcClipTimes() {
        if (mainPlaylist != null) {
            long startUs = 0L;
            for (int i = 0; i < mainPlaylist.getSize(); i++) {
                SourceTag tag = getTagAt(i);
                tag.mode = i;
                tag.timeOffset = startUs;
                startUs = tag.getEndTime();
            }
        }
    }

    /**
     * Sets an absolute scale by applying the ratio to the current scale about the clip centre;
     * going from 1.5 to 3 applies 2.
     */
    @Override
    public final void f(float scale) {
        hasUnsavedChanges = true;
        setPlaying(false);
        SourceTag tag = getCurrentTag();
        AffineMatrix transform = tag.rotateMatrix;
        float scaleFactor = scale / transform.getScale();
        VideoGLSurfaceView view = videoView;
        long saved = transform.mapPoint(SourceTag.HALF_SCALE_BITS);
        transform.beginPivot(saved);
        transform.apply(TransformType.Scale, scaleFactor, scaleFactor);
        transform.endPivot(saved);
        view.setTransform(tag.getFinalMatrix());
    }

    @Override
    public final void onDeviceVolumeChanged(int value, boolean flag) {}

    /**
     * The last clip's offset plus its length; this is correct only while offsets are chained as
     * recalcClipTimes leaves them. An empty or missing playlist gives 0.
     */
    public final long getTotalDuration() {
        ConcatenatingMediaSource playlist = mainPlaylist;
        if (playlist != null && playlist.getSize() != 0) {
            SourceTag lastTag = getTagAt(mainPlaylist.getSize() - 1);
            long startMs = TimeUnit.MICROSECONDS.toMillis(lastTag.timeOffset);
            return lastTag.timeRange.length() + startMs;
        }
        return 0L;
    }

    /**
     * Also writes the index into the tag's mode, so any caller gets a tag whose mode matches its
     * current position.
     */
    public final SourceTag getTagAt(int index) {
        MediaItem.LocalConfiguration localConfig = mainPlaylist.getMediaSource(index).getMediaItem().localConfiguration;
        Object tag = localConfig == null ? null : localConfig.tag;
        if (!(tag instanceof SourceTag)) {
            throw new IllegalStateException("tag can not be null or tag not source tag");
        }
        SourceTag sourceTag = (SourceTag) tag;
        sourceTag.mode = index;
        return sourceTag;
    }

    @Override
    public final NativeAd g() {
        return nativeAd;
    }

    /**
     * Without a player the saved position is decoded: segment 1 at 2500000 µs in a clip starting
     * at 3000 ms gives 5500.
     */
    public final long getPlayheadMs() {
        if (primaryPlayer != null) {
            return playheadMs;
        }
        if (playbackPosition != -1L) {
            int index = (int) (playbackPosition >>> 56);
            long offsetMs = (playbackPosition & 0xffffffffffL) / 1000L;
            return getTagAt(index).getOffsetMillis() + offsetMs;
        }
        return 0L;
    }

    /**
     * Matches on cacheKey and returns null when no clip has the key.
     */
    public final SourceTag findTagByKey(String key) {
        for (int i = 0; i < mainPlaylist.getSize(); i++) {
            MediaItem.LocalConfiguration localConfig = mainPlaylist.getMediaSource(i).getMediaItem().localConfiguration;
            Object tag = localConfig == null ? null : localConfig.tag;
            if (tag instanceof SourceTag) {
                SourceTag sourceTag = (SourceTag) tag;
                if (Objects.equals(sourceTag.cacheKey, key)) {
                    return sourceTag;
                }
            }
        }
        return null;
    }

    @Override
    public final View getCanvas() {
        return freeLayerContainer;
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands player) {}

    @Override
    public final void h0(int index) {
        alignPoint = null;
        updateAlignIndicator();
    }

    /**
     * Outside trim this builds a new array from the playlist each call.
     */
    public final SourceTag[] getClipTags() {
        if (currentMenu instanceof y7.TrimFragment) {
            // While y7.TrimFragment is open, the sources stored by onTrimClick are returned instead of the
            // playlist.
            return (SourceTag[]) getPendingValue(SourceTag[].class, "sources");
        }
        int count = mainPlaylist.getSize();
        SourceTag[] tags = new SourceTag[count];
        for (int i = 0; i < count; i++) {
            tags[i] = getTagAt(i);
        }
        return tags;
    }

    @Override
    public final BackgroundInfo i(int color) {
        hasUnsavedChanges = true;
        videoView.g(null, 0, color, 0);
        return new BackgroundInfo(0, color, 0);
    }

    /**
     * x comes from FixedMath.unpackX and y from the float bits in the low 32 bits of positionXY.
     */
    @Override
    public final void i0(int index, long positionXY) {
        alignPoint = new CGPoint(FixedMath.unpackX(positionXY), Float.intBitsToFloat((int) positionXY));
        updateAlignIndicator();
    }

    /**
     * Leaving with unsaved edits asks for confirmation; otherwise the screen finishes at once.
     */
    public final void confirmDiscard() {
        if (hasUnsavedChanges) {
            WeakReference<VideoEditActivity> activityReference = new WeakReference<>(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(activityRef.getString(R.string.edit_dialog_msg));
            DialogShower.show(this,
                    builder.setPositiveButton(R.string.dialog_button_confirm, new v6.n_2(1, activityReference))
                            .setNegativeButton(R.string.dialog_button_cancel, null).create());
        } else {
            AppUtils.finishActivity(this);
        }
    }

    /**
     * Closing the share page finishes this screen; that event is registered only when the entry
     * source is "share". A purchase removes the banner, lets the ad row shrink to its content, and
     * removes the watermark.
     */
    @Override
    public final void onStickerEvent(Event event) {
        EventType eventType = (EventType) event.type;
        if (eventType == EventType.SHARE_PAGE_CLOSE) {
            finish();
            return;
        }
        if (eventType == EventType.PRO_SUB_PURCHASED) {
            BaseAdView ad = adView;
            if (ad != null) {
                ad.pause();
                adContainer.removeView(adView);
                adContainer.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                adView = null;
            }
            GridSticker sticker = mWatermarkSticker;
            if (sticker != null) {
                N(sticker);
            }
        }
    }

    @Override
    public final void k(NativeAd ad) {
        nativeAd = ad;
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {}

    /**
     * Gives the selected text layer. With no text selected it scans the container for the first
     * text whose g() is true; if none passes, the last text seen is returned, or null when there
     * is none.
     */
    @Override
    public final GridText l() {
        GridFreeLayer layer = selectedLayer;
        GridText textPanel = layer instanceof GridText ? (GridText) layer : null;
        if (textPanel == null && freeLayerContainer.getChildCount() > 0) {
            ViewGroup container = freeLayerContainer;
            if (container == null) {
                return null;
            }
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof GridText) {
                    textPanel = (GridText) child;
                    if (textPanel.g()) {
                        return textPanel;
                    }
                }
            }
        }
        return textPanel;
    }

    /**
     * While a seek is in flight the intended state wins over the player's flag. A parked seek's
     * play state is used unless it is 2 (unchanged), then the in-flight seek's state, and 2 there
     * falls back to the player. In flight 0 with parked 1 gives true.
     */
    public final boolean isPlaying() {
        ExoPlayer player = primaryPlayer;
        boolean ret = player != null && player.getPlayWhenReady();
        long request = seekRequest;
        if (request != -1L) {
            long pending = pendingSeekRequest;
            int playState = (int) (request >>> 48 & 0xfL);
            int pendingPlayState = (int) (0xfL & pending >>> 48);
            if (pending != -1L && pendingPlayState != 2) {
                return pendingPlayState == 1;
            }
            if (playState == 2) {
                return ret;
            }
            return playState == 1;
        }
        return ret;
    }

    @Override
    public final void onIsPlayingChanged(boolean value) {}

    /**
     * Turns the clip a quarter turn either way; a mirrored clip negates the angle so it turns the
     * same way on screen.
     */
    @Override
    public final void m0(boolean counterClockwise) {
        hasUnsavedChanges = true;
        SourceTag tag = getCurrentTag();
        videoView.setTransform(tag.rotate((counterClockwise ? -0.5F : 0.5F) * 3.1415927F * (tag.rotateMatrix.isMirrored() ? -1 : 1)));
    }

    public final boolean isThumbBusy() {
        return !thumbTasks.isEmpty() || !thumbQueue.isEmpty() || !thumbSize.isZero();
    }

    /**
     * The parameters carry play-when-ready and the change reason. Controls show when paused
     * outside a timeline menu, and reason 5,
     * Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM, marks that the next play must start
     * over.
     */
    @Override
    public final void onPlayWhenReadyChanged(boolean exit, int toolbarId) {
        setControlsVisible(!exit && !(currentMenu instanceof v7.TimelineMenu));
        if (!exit && toolbarId == 5) {
            needsPlayResume = true;
        }
    }

    public final void trackMenuTap(int resId) {
        String[] params = {"menu", toolbarLabels.get(resId, "Unknown")};
        Analytics.logEvent(analytics, "MenuTap", params);
    }

    @Override
    public final void onVolumeChanged(float value) {}

    /**
     * isX sets the vertical guide's x from FixedMath.unpackX; otherwise the horizontal guide's y
     * comes from the low 32 float bits.
     */
    @Override
    public final void o0(long travel, int index, boolean isX) {
        Float[] guides = alignGuides;
        if (isX) {
            guides[1] = FixedMath.unpackX(travel);
        } else {
            guides[0] = Float.intBitsToFloat((int) travel);
        }
        updateAlignIndicator();
    }

    /**
     * The music playlist must exist; a child without a SourceTag throws.
     */
    public final SourceTag getMusicTag(int index) {
        MediaItem.LocalConfiguration localConfig = musicPlaylist.getMediaSource(index).getMediaItem().localConfiguration;
        Object tag = localConfig == null ? null : localConfig.tag;
        if (!(tag instanceof SourceTag)) {
            throw new IllegalStateException("tag can not be null or tag not source tag");
        }
        return (SourceTag) tag;
    }

    /**
     * Result 121 for request 120 brings new assets; during a restore they are parked. Result 402
     * for request 401 brings a music track: its duration is read from the file, it replaces the
     * music playlist's contents, and a paused music player is built if none exists. An open music
     * menu then gets MUSIC_CHANGED; otherwise the menu is opened. A missing or unavailable track
     * shows an error.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120 && resultCode == 121) {
            hasUnsavedChanges = true;
            AssetBundle bundle = (AssetBundle) AppUtils.readParcelable(data, "bundle", AssetBundle.CREATOR);
            resetSeekState();
            if (awaitingAssets) {
                pendingAssets = bundle.toArray();
                return;
            }
            addAssets(bundle.toArray());
            return;
        }
        if (requestCode == 401 && resultCode == 402) {
            MusicInfo info = (MusicInfo) AppUtils.readParcelable(data, "music", MusicInfo.CREATOR);
            if (info != null && info.isAvailable()) {
                hasUnsavedChanges = true;
                musicInfo = info;
                Uri uri = info.getUri();
                if (uri == null) {
                    throw new IllegalArgumentException("music not exist " + info.mVideoId);
                }
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                String mediaDurationString;
                try {
                    metadataRetriever.setDataSource(activityRef, uri);
                    mediaDurationString = metadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    // MediaMetadataRetriever can be closed only from API 29; older levels release it.
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            metadataRetriever.close();
                        } else {
                            metadataRetriever.release();
                        }
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                if (mediaDurationString == null) {
                    throw new IllegalArgumentException("media " + uri + " can not retrieve duration");
                }
                // The retriever reports duration as a decimal string of milliseconds.
                long mediaDurationMs = Long.parseLong(mediaDurationString);
                SourceTag tag = new SourceTag(mediaDurationMs, uri, 0L, 0, 0L);
                MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setTag(tag).build();
                ProgressiveMediaSource mediaSource = getMediaSourceFactory().createMediaSource(mediaItem);
                tag.cachedSource = mediaSource;
                ConcatenatingMediaSource playlist = musicPlaylist;
                if (playlist == null) {
                    musicPlaylist = new ConcatenatingMediaSource(mediaSource);
                } else {
                    playlist.clear();
                    ConcatenatingMediaSource currentPlaylist = musicPlaylist;
                    synchronized (currentPlaylist) {
                        currentPlaylist.addMediaSource(currentPlaylist.getSize(), mediaSource);
                    }
                }

                if (musicPlayer == null) {
                    DefaultRenderersFactory builder = new DefaultRenderersFactory(this);
                    musicPlayer = new ExoPlayer.Builder(this, builder).build();
                    musicPlayer.setVolume(unpackVolume(volumePacked, true));
                    musicPlayer.setMediaSource(musicPlaylist);
                    musicPlayer.setPlayWhenReady(false);
                    musicPlayer.prepare();
                }
                if (currentMenu instanceof r7.MusicFragment) {
                    Object[] args = {info, mediaDurationMs};
                    EventTracker.Holder.instance.post(this, EventType.MUSIC_CHANGED, args);
                    return;
                }
                showMusicMenu();
                return;
            }
            showErrorDialog(R.string.dialog_title_load_music_error, null, null);
        }
    }

    /**
     * Sets up the canvas, filters the incoming assets and binds the views. Then it either starts a
     * new project from the assets, adding the watermark for users without ad-free access, or
     * rebuilds the saved one from "prev_state". Any restored menu fragment is removed so the
     * screen opens with menus closed, and loading stays visible until clips are ready.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);

        CGSize size = AppUtils.getScreenSize(this);
        screenWidth = (int) size.width;
        int index = AppUtils.indexOf(AspectRatios.viewIds, aspectRatioId);
        CGSize canvas = AspectRatios.sizes[index];
        CGSize canvasSize = this.canvasSize;
        float canvasWidth = canvas.width;
        float canvasHeight = canvas.height;
        canvasSize.width = canvasWidth;
        canvasSize.height = canvasHeight;
        float screenWidthF = size.width;
        // Scales the table size so its larger side matches the screen width: 1080 px and a 4 by 5
        // size give max(270, 216) = 270, so 1080 by 1350.
        canvasSize.scaleBy(Math.max(screenWidthF / canvasWidth, screenWidthF / canvasHeight));

        activityRef = this;
        analytics = FirebaseAnalytics.getInstance(this);

        Arrays.fill(filterLevels, 1.0F);
        Intent intent = getIntent();

        if (intent != null) {
            assetBundle = (AssetBundle) AppUtils.readParcelable(intent.getBundleExtra("WARP_BUNDLE"), "bundle", AssetBundle.CREATOR);
            entrySource = AppUtils.getStringExtra(intent, "source", "preview");
            // drop assets without size or without readable content
            for (int i = assetBundle.assets.size() - 1; i >= 0; i--) {
                PhotoAsset asset = assetBundle.getAsset(i);
                boolean assetExist = false;
                if (asset.width > 0.0F && asset.height > 0.0F) {
                    try (InputStream stream = getContentResolver().openInputStream(asset.getUri())) {
                        assetExist = stream != null && stream.read() != -1;
                    } catch (Exception ex) {
                        Log.e("PhotoAsset", asset.getUri() + " not a valid asset", ex);
                    }
                }
                if (!assetExist) {
                    ArrayList assets = assetBundle.assets;
                    assets.remove(i);
                }
            }
            // With no usable asset left the screen finishes.
            if (assetBundle.assets.size() == 0) {
                AppUtils.finishActivity(this);
            }
        }
        freeLayers = new ArrayList<>();

        editContentView = findViewById(R.id.edit_content_view);
        titleBar = findViewById(R.id.edit_title_bar);
        adContainer = findViewById(R.id.edit_ad_container);
        adView = findViewById(R.id.edit_ad_view);
        // Ad-free users lose the banner; others get the ad row sized to the banner's pixel height.
        if (DeviceSupport.isAdFree()) {
            adContainer.removeView(adView);
            adView = null;
        } else {
            adContainer.getLayoutParams().height = adView.getAdSize().getHeightInPixels(this);
        }
        fitLayout = findViewById(R.id.edit_container);
        fitLayout.setOnResizeCallback(this);
        fitLayout.setRatio(canvas.width / canvas.height);
        videoView = findViewById(R.id.video_view);
        freeLayerContainer = findViewById(R.id.free_layer_container);
        playControlPanel = findViewById(R.id.play_control_panel);
        if (Build.VERSION.SDK_INT >= 29) {
            int exclusionSize = (int) com.bumptech.glide.e_2.l(this, 48);
            List rects = Arrays.asList(new Rect[]{new Rect(), new Rect()});
            ((LinearLayout) findViewById(R.id.edit_menu_container)).addOnLayoutChangeListener(new a7.b_2(rects, exclusionSize, 5));
        }
        menuSlot = findViewById(R.id.menu_slot);
        mainMenuScroll = findViewById(R.id.main_menu);
        imageMenuScroll = findViewById(R.id.image_menu);
        bottomGapView = findViewById(R.id.bottom_gap_view);
        videoView.setVideoProcessor(this);
        progressContainer = findViewById(R.id.progress_container);
        progressScroll = findViewById(R.id.progress_scroll_view);
        progressClipList = findViewById(R.id.progress_clip_list);
        progressLabel = findViewById(R.id.progress_label);

        if (isGestureNavigation()) {
            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.edit_bottom_padding_on_gesture);
            progressContainer.setPadding(progressContainer.getPaddingLeft(), progressContainer.getPaddingTop(), progressContainer.getPaddingRight(), progressContainer.getPaddingBottom() + bottomPadding);
            progressContainer.getLayoutParams().height += bottomPadding;
        }
        progressScroll.setScrollViewListener(this);
        int containerPadding = Math.round(size.width / 2.0F);
        progressClipList.setPadding(containerPadding, 0, containerPadding, 0);
        progressItemWidth = getResources().getDimensionPixelSize(R.dimen.video_progress_item_width);
        int progressItemHeight = getResources().getDimensionPixelSize(R.dimen.video_progress_item_height);
        progressItemSize = new CGSize((float) progressItemWidth, progressItemHeight);

        fragmentManager = getSupportFragmentManager();
        layoutListener = new NavigationGapListener(this, R.id.bottom_gap_view);

        findViewById(R.id.edit_title_back).setOnClickListener(new k1_2(this, 12));
        LinearLayout mainMenuLayout = (LinearLayout) mainMenuScroll.findViewById(R.id.main_menu_list);
        int itemCount = mainMenuLayout.getChildCount();
        float itemCountF = itemCount;
        mainMenuLayout.setWeightSum(itemCountF);
        // Items share the screen so at most 5.5 show at once: nine items on 1080 px get 196 px
        // each and a 1764 px row that scrolls, while four items get 270 px each.
        int mainMenuItemWidth = Math.round(screenWidth / Math.min(itemCountF, 5.5F));
        for (int i = 0; i < mainMenuLayout.getChildCount(); i++) {
            mainMenuLayout.getChildAt(i).getLayoutParams().width = mainMenuItemWidth;
        }
        mainMenuLayout.getLayoutParams().width = mainMenuItemWidth * itemCount;
        mainMenuLayout.requestLayout();
        HorizontalScrollView menuScroll = mainMenuScroll;
        handler.postDelayed(new v6.k_2(menuScroll, 1), 10L);
        if ("share".equals(entrySource)) {
            EventTracker.Holder.instance.register(EventType.SHARE_PAGE_CLOSE, this);
        }
        EventTracker.Holder.instance.register(EventType.PRO_SUB_PURCHASED, this);
        Bundle prevState = savedInstanceState == null ? null : savedInstanceState.getBundle("prev_state");
        if (assetBundle.assets.size() != 0) {
            if (prevState == null) {
                addAssets(assetBundle.toArray());
                // Unpaid users get the watermark in the canvas' bottom right corner.
                if (!DeviceSupport.isAdFree()) {
                    GridSticker sticker = new GridSticker(this);
                    float stickerSize = canvasSize.width / 4.0F;
                    // With a 1080 by 1350 canvas the sticker is 270 px and its offset is (405,
                    // 607.5).
                    CGPoint corner = new CGPoint(canvasSize.width / 2.0F - stickerSize / 2.0F, canvasSize.height / 2.0F - stickerSize / 4.0F);
                    if (sticker.applySticker(new VideoStickerObj(R.drawable.video_frame_watermark, R.drawable.video_frame_watermark_1), stickerSize, corner, new CGPoint(0.5F, 0.5F), 0.0F)) {
                        sticker.setRangeFraction(0.0F, 1.0F, getTotalDuration());
                        sticker.setLayerCallback(this);
                        sticker.setSelected(false);
                        freeLayerContainer.addView(sticker);
                        mWatermarkSticker = sticker;
                    }
                }
            } else {
                // A restore counts as unsaved so leaving asks again and the state is saved again.
                hasUnsavedChanges = true;
                restoringState = true;
                int ratioId = prevState.getInt("ratio");
                long packedSize = prevState.getLong("size");
                aspectRatioId = ratioId;
                CGSize output = savedSize;
                // The saved size has width in the high 32 bits and height in the low 32 bits, as
                // onSaveInstanceState packs it.
                float savedWidth = (int) (packedSize >>> 32);
                float savedHeight = (int) packedSize;
                output.width = savedWidth;
                output.height = savedHeight;
                int ratioIndex = AppUtils.indexOf(AspectRatios.viewIds, ratioId);
                CGSize savedCanvas = AspectRatios.sizes[ratioIndex];
                fitLayout.setRatio(savedCanvas.width / savedCanvas.height);

                volumePacked = prevState.getLong("volume");

                int[] bgState = prevState.getIntArray("bg");
                if (bgState == null) {
                    throw new IllegalStateException("prev state bg value can not be null");
                }
                // Background type 3 is a pattern whose bitmap is rebuilt from its id, since only
                // the id is saved.
                Bitmap pattern = bgState[0] == 3 ? createPatternBitmap(activityRef, savedSize, bgState[1]) : null;
                long filter = prevState.getLong("filter");
                ArrayList effects = prevState.getParcelableArrayList("effects");
                VideoGLSurfaceView renderer = videoView;
                renderer.D = new p7.VideoBackground(pattern, bgState[0], bgState[1], bgState[2]);
                // The saved filter has the index in the high 32 bits and the level as float bits
                // in the low 32.
                renderer.G = (int) (filter >> 32);
                renderer.H = Float.intBitsToFloat((int) (0xffffffffL & filter));
                ArrayList rendererEffects = renderer.I;
                rendererEffects.clear();
                rendererEffects.addAll(effects);
                renderer.j(0L, false);
                if (prevState.containsKey("music_tags")) {
                    musicInfo = (MusicInfo) prevState.getParcelable("music_info");
                    SourceTag musicTag = (SourceTag) prevState.getParcelable("music_tags");
                    Uri uri = musicTag.getPlayUri();
                    MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setTag(musicTag).build();
                    musicTag.cachedSource = getMediaSourceFactory().createMediaSource(mediaItem);
                    musicPlaylist = new ConcatenatingMediaSource(musicTag.buildMediaSource());
                }

                Parcelable[] clips = prevState.getParcelableArray("video_tags");
                if (clips == null) {
                    throw new IllegalStateException("clip can not be null");
                }
                MediaSource[] mediaItems = new MediaSource[clips.length];
                ArrayList<SourceTag> sources = new ArrayList<>(clips.length);
                long currentUs = 0L;
                // Clip offsets are chained again in microseconds because they are rebuilt from the
                // saved order.
                for (int i = 0; i < clips.length; i++) {
                    SourceTag source = (SourceTag) clips[i];
                    source.mode = i;
                    source.timeOffset = currentUs;
                    Uri uri = source.getPlayUri();
                    String cacheKey = source.getCacheKey();
                    MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setCustomCacheKey(cacheKey).setTag(source).build();
                    source.cachedSource = getMediaSourceFactory().createMediaSource(mediaItem);
                    mediaItems[i] = source.buildMediaSource();
                    sources.add(source);
                    currentUs = source.getEndTime();
                }
                long duration = TimeUnit.MICROSECONDS.toMillis(currentUs);
                z7.q0_2 ready = new z7.q0_2(mediaItems, sources, duration);

                // Without a cached position the restore starts at clip 0, offset 0.
                boolean reset = playbackPosition == -1L;
                int controllerIndex = reset ? 0 : (int) (playbackPosition >>> 56);
                long controllerOffsetMs = reset ? 0L : (playbackPosition & 0xffffffffffL) / 1000L;
                awaitingAssets = true;
                prepareClips(mediaItems, new p1_2(this, controllerIndex, controllerOffsetMs, ready));

                Parcelable[] layerItems = prevState.getParcelableArray("free_layers");
                if (layerItems == null) {
                    throw new IllegalStateException("free layers can not be null");
                }
                float centerX = savedWidth / 2.0F;
                float centerY = savedHeight / 2.0F;
                for (Parcelable item : layerItems) {
                    GridFreeLayer gridLayer;
                    if (item instanceof TextInfo) {
                        GridText text = new GridText(this);
                        gridLayer = text;
                        text.y((TextInfo) item, duration);
                    } else {
                        if (!(item instanceof StickerInfo)) {
                            throw new IllegalStateException("invalid free item type " + item);
                        }
                        GridSticker sticker = new GridSticker(this);
                        StickerInfo info = (StickerInfo) item;
                        // Saved sticker positions are shifted by half the saved container size
                        // before being applied.
                        info.position.subtract(centerX, centerY);
                        float stickerSize = info.size.maxSide() - sticker.margin;
                        sticker.applySticker(info.sticker, stickerSize, info.position, new CGPoint(0.5F, 0.5F), -info.rotate);
                        long mask = info.time;
                        // Bit 33 of the time field marks a saved colour, held in the low 32 bits.
                        if ((0x200000000L & mask) != 0L) {
                            sticker.setColor((int) mask);
                        }
                        sticker.setShadow(info.originX);
                        sticker.setAlpha(info.originY);
                        LongSpan range = info.range;
                        sticker.setRange(range.start, range.end, duration);
                        if (sticker.sticker.isWatermark()) {
                            mWatermarkSticker = sticker;
                        }
                        gridLayer = sticker;
                    }
                    gridLayer.setLayerCallback(this);
                    gridLayer.setSelected(false);
                    freeLayerContainer.addView(gridLayer);
                    // Layers with a close button, such as the watermark, are shown but kept out of
                    // freeLayers, so they take no part in re-timing.
                    if (!gridLayer.hasCloseButton()) {
                        freeLayers.add(gridLayer);
                    }
                }
            }
        }

        findViewById(R.id.edit_title_save).setOnClickListener(new k1_2(this, 11));
        if (savedInstanceState != null) {
            Fragment menu = getSupportFragmentManager().findFragmentByTag("currMenuTag");
            if (menu != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(menu);
                transaction.commit();
            }
        }
        showLoading(R.string.loading);
    }

    /**
     * Releases both players, drops the layout listener's references and sets destroyed, which u
     * reports.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyed = true;
        ExoPlayer player = primaryPlayer;
        if (player != null) {
            player.release();
        }
        ExoPlayer music = musicPlayer;
        if (music != null) {
            music.release();
        }
        NavigationGapListener listener = layoutListener;
        listener.a = null;
        listener.c = null;
        listener.d = null;
        listener.f = null;
        mediaSourceFactory = null;
    }

    /**
     * Pauses both players and detaches the layout listener while its observer is alive.
     */
    @Override
    public final void onPause() {
        super.onPause();
        setPlaying(false);
        NavigationGapListener listener = layoutListener;
        if (listener.f.isAlive()) {
            listener.f.removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {}

    /**
     * Gets a fresh observer when the old one is gone before re-adding the listener. Since onStart
     * runs first and drains resumeTasks into initPlayers, only tasks added after onStart are run
     * directly here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        NavigationGapListener listener = layoutListener;
        ViewTreeObserver observer = listener.f;
        if (observer == null || !observer.isAlive()) {
            listener.f = listener.a.getViewTreeObserver();
        }
        listener.f.addOnGlobalLayoutListener(listener);
        Runnable[] uiActions = null;
        if (!resumeTasks.isEmpty()) {
            uiActions = resumeTasks.toArray(new Runnable[0]);
            resumeTasks.clear();
        }
        if (uiActions != null) {
            for (Runnable uiAction : uiActions) {
                uiAction.run();
            }
        }
    }

    /**
     * Saves only edited projects with a playlist, under the keys onCreate reads. Volumes fall back
     * to 1.0 without a player, layers are collected with their translate, and music is stored when
     * a music playlist exists.
     */
    @Override
    public final void onSaveInstanceState(Bundle output) {
        super.onSaveInstanceState(output);
        if (hasUnsavedChanges && mainPlaylist != null) {
            Bundle prevState = new Bundle();
            output.putBundle("prev_state", prevState);
            ExoPlayer player = primaryPlayer;
            float videoVolume;
            if (player == null) {
                videoVolume = 1.0F;
            } else {
                videoVolume = player.getVolume();
            }
            player = musicPlayer;
            float musicVolume;
            if (player == null) {
                musicVolume = 1.0F;
            } else {
                musicVolume = player.getVolume();
            }
            prevState.putInt("ratio", aspectRatioId);
            prevState.putLong("size", (long) freeLayerContainer.getWidth() << 32 | freeLayerContainer.getHeight());
            int[] bgState = new int[3];
            p7.VideoBackground bgInfo = videoView.getVideoBg();
            bgState[0] = bgInfo.a;
            bgState[1] = bgInfo.b;
            bgState[2] = bgInfo.c;
            prevState.putIntArray("bg", bgState);
            prevState.putLong("filter", videoView.getFilter());
            prevState.putLong("volume", (long) Float.floatToIntBits(musicVolume) << 32 | Float.floatToIntBits(videoVolume));
            prevState.putParcelableArrayList("effects", videoView.I);
            SourceTag[] sources = getClipTags();
            prevState.putParcelableArray("video_tags", sources);
            long totalMs = 0L;
            for (SourceTag source : sources) {
                totalMs += source.timeRange.length();
            }
            prevState.putParcelableArray("free_layers", collectLayers(1.0F, totalMs, true));
            if (musicPlaylist != null) {
                prevState.putParcelable("music_tags", getMusicTag(0));
                prevState.putParcelable("music_info", musicInfo);
            }
        }
    }

    /**
     * Loads the banner for users without ad-free access and builds the players, handing them any
     * deferred tasks.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!DeviceSupport.isAdFree()) {
            runOnUiThread(new l1_2(this, 2));
        }
        adjustNavBar(false);
        Runnable[] uiActions = null;
        if (!resumeTasks.isEmpty()) {
            uiActions = resumeTasks.toArray(new Runnable[0]);
            resumeTasks.clear();
        }
        initPlayers(uiActions);
    }

    /**
     * Players are released whenever the screen is stopped and built again in onStart.
     */
    @Override
    public final void onStop() {
        super.onStop();
        releasePlayers();
    }

    @Override
    public final void onPositionDiscontinuity(int value) {}

    /**
     * Rotates by the drag difference, with the sign reversed for a mirrored clip so the image
     * follows the finger.
     */
    @Override
    public final void p0(float degreeDiff) {
        hasUnsavedChanges = true;
        setPlaying(false);
        SourceTag tag = getCurrentTag();
        AffineMatrix transform = tag.rotateMatrix;
        float newRotation = transform.getRotation() - degreeDiff * (transform.isMirrored() ? -1 : 1);
        videoView.setTransform(tag.rotate(newRotation));
    }

    /**
     * Adds the effect now when resumed; otherwise an n1_2 holding the template id waits in
     * resumeTasks.
     */
    public final void applyEffectWhenResumed(int templateId) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            addEffect(templateId);
            return;
        }
        resumeTasks.add(new n1_2(this, templateId, 3));
    }

    /**
     * Shows the player's error with a q1_2 dismiss listener after hiding loading.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        hideLoading();
        showErrorDialog(R.string.dialog_title_editor_internal_error, error.getLocalizedMessage(), new q1_2(this, 1));
    }

    /**
     * Closes the menu, shows the controls only when paused, and then refreshes the progress and
     * layers.
     */
    public final void refreshControls() {
        closeMenu();
        boolean playing = isPlaying();
        setControlsVisible(!playing);
        if (!playing) {
            updateProgress();
        }
    }

    /**
     * State 4 is Player.STATE_ENDED: the strip is brought up to date, playback is paused, and the
     * next play starts over.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state == 4) {
            updateProgress();
            setPlaying(false);
            needsPlayResume = true;
        }
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {}

    /**
     * The play button does nothing without a player or while text is being edited.
     */
    public final void togglePlayPause() {
        Player player = primaryPlayer;
        if (player == null || currentMenu instanceof VideoTextFragment) {
            return;
        }
        boolean playing = player.isPlaying();
        // replay from the start of the range after playback ended
        if (!playing && needsPlayResume) {
            needsPlayResume = false;
            resetSeekState();
            seekToTimeMs(1, 0, dragRange.start);
            return;
        }
        setPlaying(!playing);
    }

    @Override
    public final Activity s0() {
        return this;
    }

    /**
     * Acts only when the layer menu that sent the event is still the current menu.
     */
    public final void onLayerItemSelected(Fragment fragment, int index) {
        if (fragment == currentMenu && fragment instanceof v7.LayerFragment) {
            selectLayerView((GridFreeLayer) freeLayers.get(index));
            MenuFragment menu = currentMenu;
            if (menu instanceof v7.LayerFragment) {
                ((v7.LayerFragment) menu).w(index);
            }
        }
    }

    /**
     * Stores the level for the active filter and redraws with it, so v0 can restore it later.
     */
    @Override
    public final void t(float level) {
        VideoGLSurfaceView renderer = videoView;
        renderer.G = renderer.getFilterIndex();
        renderer.H = level;
        renderer.h(true, true);
        int index = videoView.getFilterIndex();
        filterLevels[index] = level;
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long value) {}

    /**
     * Applies a range from the current menu only. Layer ranges are set as fractions; effect ranges
     * keep both fractions and ms, so 0.2 and 0.5 of 10000 give 2000 and 5000, before the renderer
     * redraws at the playhead.
     */
    public final void onRangeChanged(Fragment fragment, int index, boolean changed, float start, float end) {
        if (fragment == currentMenu && changed) {
            if (fragment instanceof v7.LayerFragment) {
                ((GridFreeLayer) freeLayers.get(index)).setRangeFraction(start, end, getTotalDuration());
                return;
            }
            if (fragment instanceof c7.EffectTimelineFragment) {
                long currTime = getPlayheadMs();
                VideoGLSurfaceView view = videoView;
                long totalDur = getTotalDuration();
                VideoEffectItem item = (VideoEffectItem) view.I.get(index);
                item.startFraction = start;
                item.endFraction = end;
                double total = totalDur;
                item.startTime = Math.round(start * total);
                item.endTime = Math.round(total * end);
                view.j(currTime, true);
            }
        }
    }

    @Override
    public final boolean u() {
        return destroyed;
    }

    /**
     * Remembers whether playback ran so the seek at the end of the drag can restore it, then
     * pauses and hides the controls.
     */
    public final void beginDrag() {
        wasPlaying = isPlaying();
        dragStatus = DragStatus.DRAG_STATUS_BEGIN;
        setPlaying(false);
        setControlsVisible(false);
    }

    /**
     * Marks the ratio change so E0 lays the canvas out again when the menu closes.
     */
    @Override
    public final void v(int ratioId) {
        needsLayoutRefresh = true;
        hasUnsavedChanges = true;
        aspectRatioId = ratioId;
        int index = AppUtils.indexOf(AspectRatios.viewIds, ratioId);
        CGSize curr = AspectRatios.sizes[index];
        fitLayout.setRatio(curr.width / curr.height);
    }

    /**
     * When resumed, switches to the filter at its stored level; otherwise an n1_2 waits in
     * resumeTasks and 1.0 is returned.
     */
    @Override
    public final float v0(int index) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            float level = filterLevels[index];
            VideoGLSurfaceView renderer = videoView;
            renderer.G = index;
            renderer.H = level;
            renderer.h(true, true);
            return level;
        }
        resumeTasks.add(new n1_2(this, index, 2));
        return 1.0F;
    }

    // sticker menu: closed without a pick
    public final void closeSubMenu() {
        closeMenu();
    }

    /**
     * Adds a picked sticker at the playhead fraction, capped at 0.95. Its size is round((w + h) /
     * 8), 304 px for 1080 by 1350, and its offset and tilt come from com.bumptech.glide.c_2.y. A
     * failure shows a dialog and calls p(true) on the sticker menu; the layer menu opens either
     * way.
     */
    public final void addSticker(VideoStickerObj obj) {
        Fragment menu = currentMenu;
        if (menu != null) {
            View view = menu.getView();
            if (view != null) view.setVisibility(View.GONE);
        }
        closeMenu();
        showAllLayers();
        GridSticker sticker = new GridSticker(activityRef);
        sticker.setLayerCallback(this);
        sticker.setRangeFraction(Math.min(getProgressFraction(), 0.95F), 1.0F, getTotalDuration());
        CGSize canvas = canvasSize;
        float size = Math.round((canvas.width + canvas.height) / 8.0F);
        float offsetX = canvas.width / 5.0F;
        float offsetY = canvas.height / 5.0F;
        CGPoint translate = new CGPoint(com.bumptech.glide.c_2.y(offsetX), com.bumptech.glide.c_2.y(offsetY));
        float rotateRad = com.bumptech.glide.c_2.y(0.17453294F);
        if (sticker.applySticker(obj, size, translate, new CGPoint(0.5F, 0.5F), rotateRad)) {
            sticker.setEditable(false);
            freeLayers.add(sticker);
            freeLayerContainer.addView(sticker);
            R(sticker);
            hasUnsavedChanges = true;
        } else {
            T(R.string.dialog_title_sticker_add_failed, R.string.dialog_msg_sticker_add_failed, null);
            MenuFragment current = currentMenu;
            if (current instanceof t7.VideoStickerFragment) {
                ((t7.VideoStickerFragment) current).p(true);
            }
        }
        openOverlayMenu();
    }

    @Override
    public final void onLoadingChanged(boolean value) {}

    /**
     * A text layer signals the end of editing while the text menu is open.
     */
    @Override
    public final void w0(GridFreeLayer layerItem) {
        if (layerItem instanceof GridText && currentMenu instanceof VideoTextFragment) {
            z();
        }
    }

    /**
     * Ends trimming and rebuilds the full playlist from the saved list, even when cancelled, since
     * onTrimClick left only one clip in it. A changed range re-times layers start edge first, then
     * end edge. A clip at 3000-8000 of 10000 whose range goes from 1000-6000 to 500-5000 gains 500
     * at 3000 (total 10500, end 8500), then loses 1000 at 7500, giving 9500.
     */
    public final void applyTagEdit(boolean cancelled) {
        LongSpan targetRange = dragRange;
        closeMenu();
        setPlaying(false);
        SourceTag[] prevSources = (SourceTag[]) getPendingValue(SourceTag[].class, "sources");
        int clipIndex = (Integer) getPendingValue(Integer.class, "index");
        SourceTag tag = prevSources[clipIndex];
        boolean hasDragged = !cancelled && !tag.timeRange.equals(targetRange);
        if (hasDragged) {
            if (!freeLayers.isEmpty() || !videoView.I.isEmpty()) {
                ArrayList layerLists = buildLayerLists(prevSources);
                long start = -1L;
                long end = -1L;
                long total = 0L;
                for (SourceTag source : prevSources) {
                    if (source == tag) {
                        end = source.timeRange.length() + total;
                        start = total;
                    }
                    total = source.timeRange.length() + total;
                }
                long[] ranges = {start, end, total};
                start = ranges[0];
                end = ranges[1];
                total = ranges[2];
                LongSpan prevRange = tag.timeRange;
                long targetStart = targetRange.start;
                long prevStart = prevRange.start;
                if (targetStart < prevStart) {
                    long dur = prevStart - targetStart;
                    total = shiftLayers(start, dur, total, layerLists);
                    end += dur;
                } else if (targetStart > prevStart) {
                    long dur = targetStart - prevStart;
                    total = trimLayers(start, dur, total, layerLists);
                    end -= dur;
                }
                long targetEnd = targetRange.end;
                long prevEnd = prevRange.end;
                // The end edge acts at the clip's end as moved by the start edge.
                if (targetEnd > prevEnd) {
                    shiftLayers(end, targetEnd - prevEnd, total, layerLists);
                } else if (targetEnd < prevEnd) {
                    long dur = prevEnd - targetEnd;
                    trimLayers(end - dur, dur, total, layerLists);
                }
                videoView.j(getPlayheadMs(), true);
            }
            LongSpan range = tag.timeRange;
            range.start = targetRange.start;
            range.end = targetRange.end;
            hasUnsavedChanges = true;
        }
        // With the playlist rebuilt, dragRange is reset and pendingValues cleared so the next trim
        // starts fresh.
        resetSeekState();
        mainPlaylist.clear();
        ConcatenatingMediaSource playlist = mainPlaylist;
        ArrayList sources = new ArrayList<>(prevSources.length);
        long currentUs = 0L;
        int index = 0;
        for (SourceTag source : prevSources) {
            source.mode = index;
            source.timeOffset = currentUs;
            sources.add(source.buildMediaSource());
            currentUs = source.getEndTime();
            index++;
        }
        Handler handler = this.handler;
        j1_2 callback = new j1_2(this, hasDragged, tag, clipIndex);
        synchronized (playlist) {
            playlist.addMediaSources(playlist.getSize(), sources, handler, callback);
        }
        pendingValues.clear();
        targetRange.start = 0L;
        targetRange.end = Long.MAX_VALUE;
    }

    @Override
    public final void onTrackSelectionParametersChanged(androidx.media3.common.TrackSelectionParameters value) {}

    /**
     * Only text layers answer true, and only when no menu or the layer menu is open.
     */
    @Override
    public final boolean x0(GridFreeLayer item) {
        if (item instanceof GridText) {
            MenuFragment menu = currentMenu;
            if (menu == null || menu instanceof v7.LayerFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Background type 3, a pattern. When not resumed the change waits in resumeTasks, yet the
     * returned info already names the pattern.
     */
    @Override
    public final BackgroundInfo y0(int patternId) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            hasUnsavedChanges = true;
            Bitmap bitmap = createPatternBitmap(activityRef, canvasSize, patternId);
            videoView.g(bitmap, 3, patternId, aspectRatioId);
        } else {
            resumeTasks.add(new n1_2(this, patternId, 4));
        }
        return new BackgroundInfo(3, patternId, 0);
    }

    // only call from UI thread
    public final void seekInternal(long request) {
        // -1 means no request, so it cannot be sent.
        if (request == -1L) {
            throw new IllegalArgumentException("invalid seek request");
        }
        int index = (int) (request >>> 56);
        long offsetMs = request & 0xffffffffL;
        // The counter's low 16 bits go into bits 32-47 in place of whatever was there; completions
        // are matched on this id.
        int shortRequestId = ++seekCounter & 0xffff;
        seekRequest = request & ~0xffff00000000L | (long) shortRequestId << 32;
        if (primaryPlayer != null) {
            SourceTag tag = getTagAt(index);
            boolean isSeekNearByPlayhead = isSeekNear(primaryPlayer, tag, index, offsetMs);
            // A seek within 40 ms of the clip's length counts as the end, so the next play starts
            // over.
            boolean playComplete = Math.abs(offsetMs - tag.timeRange.length()) < 40L;
            trackListener.seekTo(primaryPlayer, index, shortRequestId, offsetMs);
            needsPlayResume = playComplete;
            // the player reports no seek completion for nearby positions
            if (isSeekNearByPlayhead) {
                runOnUiThread(new l1_2(this, 0));
            }
            // Music follows the timeline position, capped at the music range's length: a clip
            // offset of 3000 plus 1200 gives 4200, capped to 4000 for a 4000 ms range.
            if (musicPlayer != null) {
                long musicOffsetMs = tag.getOffsetMillis() + offsetMs;
                SourceTag musicTag = getMusicTag(0);
                ExoPlayer music = musicPlayer;
                long target = Math.min(musicTag.timeRange.length(), musicOffsetMs);
                music.seekTo(music.getCurrentMediaItemIndex(), target);
            }
        }
    }

    /**
     * Ends text editing. The panel's selection is set from its E field, every layer is shown
     * again, and the panel is removed when its u() is true, the test openOverlayMenu uses. Any
     * layer on screen counts as an edit; with timed layers left the layer menu opens, otherwise
     * the menu closes.
     */
    @Override
    public final void z() {
        GridText textPanel = l();
        if (textPanel != null) {
            textPanel.setEditing(false);
            textPanel.setSelected(textPanel.E);
        }
        currentMenu = null;
        showAllLayers();
        if (textPanel != null && textPanel.u()) {
            N(textPanel);
        }
        if (freeLayerContainer.getChildCount() > 0) {
            hasUnsavedChanges = true;
        }
        GridFreeLayer layer = selectedLayer;
        if (layer != null) {
            layer.setSelected(false);
        }
        selectedLayer = null;
        if (!freeLayers.isEmpty()) {
            openOverlayMenu();
            return;
        }
        setControlsVisible(!isPlaying());
        closeMenu();
    }

    /**
     * With editing true the text is edited in place. Otherwise the text menu opens with only this
     * layer visible and the ad hidden, without replaceMenu, so the bar colour is left as it is.
     * Transition 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
     */
    @Override
    public final void z0(GridFreeLayer item, boolean editing) {
        if (!(item instanceof GridText)) {
            throw new UnsupportedOperationException("unsupported layer ".concat(item.getClass().getSimpleName()));
        }
        if (editing) {
            if (currentMenu == null) {
                setControlsVisible(false);
            }
            item.beginEditing();
            return;
        }
        VideoTextFragment textMenu = new VideoTextFragment();
        currentMenu = textMenu;
        ViewGroup container = freeLayerContainer;
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                child.setVisibility(child == item ? View.VISIBLE : View.GONE);
            }
        }
        hideMenus(true);
        panelHelper = new b4.a_2(this, textMenu, 15);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(4097);
        transaction.replace(R.id.edit_sub_menu_stub, textMenu, "currMenuTag");
        transaction.commitAllowingStateLoss();
    }

    /**
     * A value of another type throws ClassCastException from the cast, and a missing one throws
     * IllegalStateException.
     */
    public final Object getPendingValue(Class classOfT, String name) {
        Object value = classOfT.cast(pendingValues.get(name));
        if (value == null) {
            throw new IllegalStateException("prev value " + name + " can not be null");
        }
        return value;
    }
}
