/*
 * Bundles two stored objects and an integer id into one callback object that implements a set of
 * listener interfaces; each callback casts first and second to the types it needs and forwards to
 * them, and id picks a branch only in the tile and execute callbacks. The largest path,
 * onPlayerEvents, takes a batch of player event flags, copies the matching event-time records,
 * updates playback sessions, then derives error, track, format, network and playback-state events
 * from MetricsListener fields and hands each built event to its executor. invoke feeds that path
 * by parking a loaded track format as pending on the MetricsListener, which onPlayerEvents later
 * reports and clears. The remaining callbacks hide loading or apply styles on edit screens,
 * transform grid tiles, log cutout failures and forward to library helpers.
 */
package androidx.transition;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.os.Build;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;
import android.util.SparseArray;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.b1_2;
import androidx.media3.common.c1_2;

import analytics.AnalyticsCollector;
import analytics.AnalyticsEventListener;
import analytics.EventTimeRecord;
import analytics.MetricsEvents;
import analytics.MetricsListener;
import analytics.PlaybackSessions;
import analytics.ReportTask;
import analytics.SessionDescriptor;
import audio.AudioTrackInitException;
import audio.AudioWriteException;
import codec.CodecFailureException;
import codec.CodecInitException;
import cutout.MaskGenerator;
import cutout.PhotoCutout;
import datasource.BadResponseCodeException;
import datasource.ContentTypeException;
import datasource.FileSourceException;
import datasource.HttpSourceException;
import datasource.NetworkSourceException;
import drm.DrmUnsupportedException;
import drm.ExpiredKeysException;
import drm.SessionEventDispatcher;
import drm.SessionException;
import edit.FinishCallback;
import holder.ObjectPair;
import image.CutoutRequest;
import mediautil.EventConsumer;
import mediautil.IterationFinishedCallback;
import mediautil.ListenerEvent;
import mediautil.MediaUtils;
import mediautil.NetworkTypeMonitor;
import mediautil.PlaybackMetricsHelper;
import order.OrderTask;
import signal.CancelCallback;
import source.LoadData;
import source.PeriodId;
import source.SourceEventListener;
import app.style.StyleDescriptor;
import util.AppConfig;
import app.display.JsonCallback;
import util.PrefUtils;
import app.display.ReplaceSpan;

import com.facebook.appevents.codeless.CodelessManager;
import com.facebook.appevents.codeless.ViewIndexingTrigger;
import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.internal.FetchedAppSettings;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnFailureListener;
import com.calvotor.daguerre.activity.BaseEditActivity;
import com.calvotor.daguerre.activity.EditActivity;
import com.calvotor.daguerre.application.DaguerreApp;
import com.calvotor.daguerre.widget.GridTile;
import com.calvotor.daguerre.widget.TileListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are fixed at construction; calling a method on an instance whose first or second has
 * another type fails with ClassCastException at that method's cast, so each instance has to be
 * created for the callback it serves.
 */
public final class i_2 implements CancelCallback, ViewIndexingTrigger.OnShakeListener, SynchronizationGuard.CriticalSection,
        FileDownloadTask.Callback, EventConsumer, ListenerEvent, OnFailureListener, IterationFinishedCallback,
        TileListener, FinishCallback, JsonCallback {
    /**
     * Branch selector read only by applyTileTransform (9 versus any other value) and execute (2
     * versus any other value).
     */
    public final int id;
    public final Object first;
    public final Object second;

    public i_2(Object first, Object second, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public void finishAndRunActions() {
        // The cast requires an EditActivity even though only BaseEditActivity-typed calls follow.
        BaseEditActivity activity = (EditActivity) this.first;
        Runnable[] actions = (Runnable[]) this.second;
        // Loading is hidden before any action runs, and actions run in array order; an exception
        // thrown by one action stops the ones after it.
        activity.hideLoading();
        for (Runnable runnable : actions) {
            runnable.run();
        }
    }

    @Override
    public void accept(Object o) {
        // o must be a SourceEventListener; it receives the stored LoadData together with the
        // dispatcher's window index and media period id.
        SessionEventDispatcher dispatcher = (SessionEventDispatcher) this.first;
        LoadData loadData = (LoadData) this.second;
        ((SourceEventListener) o).onLoadDataEvent(dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData);
    }

    @Override
    public void applyTileTransform(boolean z, GridTile tile) {
        // Stays null when neither stored span refers to this tile, in which case the default
        // branch changes nothing.
        ReplaceSpan match = null;
        switch (this.id) {
            // Id 9 ignores the tile, applies the stored style with a null second argument, and
            // only then hides loading.
            case 9:
                {
                    EditActivity activity = (EditActivity) this.first;
                    StyleDescriptor style = (StyleDescriptor) this.second;
                    activity.applyStyle(style, null);
                    activity.hideLoading();
                    return;
                }
            default:
                {
                    ReplaceSpan firstSpan = (ReplaceSpan) this.first;
                    ReplaceSpan secondSpan = (ReplaceSpan) this.second;
                    // Tiles are matched by identity, and the first span is tested first, so if
                    // both spans point at the same tile the first one wins.
                    if (firstSpan.first == tile) {
                        match = firstSpan;
                    } else if (secondSpan.first == tile) {
                        match = secondSpan;
                    }
                    if (match != null) {
                        // A true flag clears the tile's flip; a false flag leaves its flip state
                        // as it is.
                        if ((Boolean) match.second) {
                            tile.setFlipped(false);
                        }
                        // [0] image rotation in radians, [1..5] view scale x/y, rotation, translation x/y
                        float[] values = (float[]) match.third;
                        float radians = values[0];
                        // A zero angle skips the matrix update entirely.
                        if (radians != 0.0F) {
                            // The angle is negated before conversion and applied after the
                            // existing matrix, around the centre of imageBounds; for example
                            // 0.5236 radians becomes a postRotate of about -30 degrees.
                            float degrees = (float) Math.toDegrees(-radians);
                            tile.getImageMatrix().postRotate(degrees, tile.imageBounds.centerX(), tile.imageBounds.centerY());
                        }
                        // The scale, rotation and translation in values[1..5] reach the view only
                        // while the tile's transition is active; otherwise only the matrix
                        // rotation above is applied.
                        if (tile.transition.isActive()) {
                            tile.setScaleX(values[1]);
                            tile.setScaleY(values[2]);
                            tile.setRotation(values[3]);
                            tile.setTranslationX(values[4]);
                            tile.setTranslationY(values[5]);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Handles one batch of flagged player events in a fixed order: session bookkeeping, timeline
     * and DRM metrics, the underrun count, a pending error, dropped tracks, pending formats,
     * network type, playback state, and last the session finishing for flag 1028. Every event
     * built in one call uses the same elapsedRealtime reading, so their times since
     * metrics.startTimeMs agree.
     */
    @Override
    public void onPlayerEvents(Object listener, androidx.media3.common.p_2 flags) {
        AnalyticsCollector collector = (AnalyticsCollector) this.first;
        androidx.media3.common.r0_2 player = (androidx.media3.common.r0_2) this.second;
        AnalyticsEventListener eventListener = (AnalyticsEventListener) listener;
        SparseArray eventTimes = collector.eventTimes;
        // Copies the record of each flagged event out of collector.eventTimes; requireNonNull
        // throws NullPointerException if any flagged event has no stored record, so records have
        // to be stored before the flags are dispatched.
        SparseArray array = new SparseArray<>(flags.a.size());
        for (int i = 0; i < flags.a.size(); i++) {
            int event = flags.a(i);
            EventTimeRecord eventTime = (EventTimeRecord) eventTimes.get(event);
            Objects.requireNonNull(eventTime);
            array.append(event, eventTime);
        }
        MetricsListener metrics = (MetricsListener) eventListener;
        Objects.requireNonNull(metrics);
        // An empty flag set skips all the work below, including the network and playback-state
        // checks.
        if (flags.a.size() != 0) {
            for (int i = 0; i < flags.a.size(); i++) {
                int event = flags.a(i);
                EventTimeRecord eventTime = (EventTimeRecord) array.get(event);
                Objects.requireNonNull(eventTime);
                // Event 0 replaces the tracked timeline, event 11 updates sessions with
                // metrics.discontinuityReason, and every other event updates sessions with its own
                // record.
                if (event == 0) {
                    PlaybackSessions sessionManager = metrics.sessionManager;
                    // The lock covers the timeline swap, the pruning and updateCurrentSession, so
                    // they run as one step for any code that also locks the manager.
                    synchronized (sessionManager) {
                        Objects.requireNonNull(sessionManager.listener);
                        androidx.media3.common.v0_2 previousTimeline = sessionManager.currentTimeline;
                        sessionManager.currentTimeline = eventTime.timeline;
                        Iterator iterator = sessionManager.sessions.values().iterator();
                        while (iterator.hasNext()) {
                            SessionDescriptor session = (SessionDescriptor) iterator.next();
                            // A session is kept only if it resolves to the new timeline and is not
                            // finished at this event time; otherwise it is removed, and if it was
                            // created the listener is told it finished, after it is cleared as
                            // current when its id matches currentSessionId.
                            if (session.tryResolvingToNewTimeline(previousTimeline, sessionManager.currentTimeline)
                                    && !session.isFinishedAt(eventTime)) {
                                continue;
                            }
                            iterator.remove();
                            if (session.isCreated) {
                                if (session.id.equals(sessionManager.currentSessionId)) {
                                    sessionManager.clearCurrentSession(session);
                                }
                                sessionManager.listener.onSessionFinished(eventTime, session.id);
                            }
                        }
                        sessionManager.updateCurrentSession(eventTime);
                    }
                } else if (event == 11) {
                    metrics.sessionManager.updateSessionsWithDiscontinuity(eventTime, metrics.discontinuityReason);
                } else {
                    metrics.sessionManager.updateSessions(eventTime);
                }
            }
            // Read once, after the session updates, and reused for every event timestamp below.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Flag 0 refreshes timeline metrics from its own record, and only while a metrics
            // builder exists.
            if (flags.a.get(0)) {
                EventTimeRecord eventTime = (EventTimeRecord) array.get(0);
                Objects.requireNonNull(eventTime);
                if (metrics.metricsBuilder != null) {
                    metrics.updateTimelineMetrics(eventTime.timeline, eventTime.mediaPeriodId);
                }
            }
            if (flags.a.get(2) && metrics.metricsBuilder != null) {
                // Find the DRM data of the first selected track that has any
                Iterator iterator = ((androidx.media3.exoplayer.k0_2) player).L().a.iterator();
                DrmInitData data;
                search: while (true) {
                    if (!iterator.hasNext()) {
                        data = null;
                        break;
                    }
                    b1_2 group = (b1_2) iterator.next();
                    for (int j = 0; j < group.a; j++) {
                        if (group.e[j]) {
                            data = group.b.d[j].r;
                            if (data != null) {
                                break search;
                            }
                        }
                    }
                }
                if (data != null) {
                    PlaybackMetrics.Builder builder = (PlaybackMetrics.Builder) metrics.metricsBuilder;
                    // Scans the scheme UUIDs in order and stops at the first equal to one of three
                    // g_2 constants, giving 3, 2 or 6; if none matches, i reaches data.f and the
                    // type is 1. For example, with an unmatched UUID followed by g_2.e, index 0 is
                    // skipped and index 1 gives 2.
                    int i = 0;
                    while (true) {
                        int drmType;
                        if (i < data.f) {
                            UUID uuid = data.a[i].c;
                            if (uuid.equals(androidx.media3.common.g_2.d)) {
                                drmType = 3;
                            } else if (uuid.equals(androidx.media3.common.g_2.e)) {
                                drmType = 2;
                            } else {
                                if (!uuid.equals(androidx.media3.common.g_2.c)) {
                                    i++;
                                    continue;
                                }
                                drmType = 6;
                            }
                        } else {
                            drmType = 1;
                        }
                        PlaybackMetricsHelper.setDrmType(builder, drmType);
                        break;
                    }
                }
            }
            // Adds one per batch that contains flag 1011.
            if (flags.a.get(1011)) {
                metrics.audioUnderruns++;
            }
            // A pending error is reported once: it is mapped to a code pair, sent through the
            // executor, cleared, and hasReportedEvent is set.
            androidx.media3.common.l0_2 error = metrics.pendingPlayerError;
            if (error != null) {
                Context context = metrics.context;
                // 1 when the last recorded I/O error type is 4; it only chooses between 10 and 11
                // for ContentTypeException and k0_2 causes.
                int ioErrorFlag = metrics.lastIoErrorType == 4 ? 1 : 0;
                androidx.media3.common.i0_2 errorInfo;
                // Error code 1001 maps straight to (20, 0) without looking at the cause; every
                // other error needs a non-null cause, or requireNonNull throws.
                if (error.errorCode == 1001) {
                    errorInfo = new androidx.media3.common.i0_2(20, 0);
                } else {
                    int rendererFormatSupport;
                    int isRendererError;
                    // Only a p_2 error can supply a type of 1 and a format support value; any
                    // other error uses 0 for both, which rules out the three renderer branches in
                    // the non-I/O path.
                    if (error instanceof androidx.media3.exoplayer.p_2) {
                        androidx.media3.exoplayer.p_2 playbackError = (androidx.media3.exoplayer.p_2) error;
                        if (playbackError.type == 1) {
                            isRendererError = 1;
                        } else {
                            isRendererError = 0;
                        }
                        rendererFormatSupport = playbackError.rendererFormatSupport;
                    } else {
                        rendererFormatSupport = 0;
                        isRendererError = 0;
                    }
                    Throwable cause = error.getCause();
                    Objects.requireNonNull(cause);
                    if (cause instanceof IOException) {
                        // The response code becomes the sub-code, so a BadResponseCodeException
                        // with code 404 yields (5, 404).
                        if (cause instanceof BadResponseCodeException) {
                            int responseCode = ((BadResponseCodeException) cause).responseCode;
                            errorInfo = new androidx.media3.common.i0_2(5, responseCode);
                        } else if (!(cause instanceof ContentTypeException) && !(cause instanceof androidx.media3.common.k0_2)) {
                            boolean isHttpError = cause instanceof HttpSourceException;
                            // Causes that are neither HTTP nor network source errors are sorted by
                            // error code 1002 first, then DRM session, then file, then a fallback
                            // of 9.
                            if (!isHttpError && !(cause instanceof NetworkSourceException)) {
                                if (error.errorCode == 1002) {
                                    errorInfo = new androidx.media3.common.i0_2(21, 0);
                                } else if (cause instanceof SessionException) {
                                    Throwable drmCause = cause.getCause();
                                    Objects.requireNonNull(drmCause);
                                    // For a MediaDrmStateException the diagnostic info is parsed
                                    // to a number that becomes the sub-code, and its mapped value
                                    // picks the main code: 6002 to 24, 6003 to 28, 6004 to 25,
                                    // 6005 to 26, anything else 27.
                                    if (drmCause instanceof MediaDrm.MediaDrmStateException) {
                                        int diagnosticCode = MediaUtils.parseDiagnosticErrorCode(
                                                ((MediaDrm.MediaDrmStateException) drmCause).getDiagnosticInfo());
                                        int drmErrorCode;
                                        switch (MediaUtils.drmErrorToPlaybackError(diagnosticCode)) {
                                            case 6002:
                                                drmErrorCode = 24;
                                                break;
                                            case 6003:
                                                drmErrorCode = 28;
                                                break;
                                            case 6004:
                                                drmErrorCode = 25;
                                                break;
                                            case 6005:
                                                drmErrorCode = 26;
                                                break;
                                            default:
                                                drmErrorCode = 27;
                                                break;
                                        }
                                        errorInfo = new androidx.media3.common.i0_2(drmErrorCode, diagnosticCode);
                                    } else if (drmCause instanceof MediaDrmResetException) {
                                        errorInfo = new androidx.media3.common.i0_2(27, 0);
                                    } else if (drmCause instanceof NotProvisionedException) {
                                        errorInfo = new androidx.media3.common.i0_2(24, 0);
                                    } else if (drmCause instanceof DeniedByServerException) {
                                        errorInfo = new androidx.media3.common.i0_2(29, 0);
                                    } else if (drmCause instanceof ExpiredKeysException) {
                                        errorInfo = new androidx.media3.common.i0_2(23, 0);
                                    } else if (drmCause instanceof DrmUnsupportedException) {
                                        errorInfo = new androidx.media3.common.i0_2(28, 0);
                                    } else {
                                        errorInfo = new androidx.media3.common.i0_2(30, 0);
                                    }
                                } else if (cause instanceof FileSourceException && cause.getCause() instanceof FileNotFoundException) {
                                    // Reached only for a FileNotFoundException wrapped in a
                                    // FileSourceException; EACCES one cause further down gives 32,
                                    // any other cause gives 31.
                                    Throwable fileCause = cause.getCause();
                                    Throwable errnoCause = fileCause.getCause();
                                    if (errnoCause instanceof ErrnoException
                                            && ((ErrnoException) errnoCause).errno == OsConstants.EACCES) {
                                        errorInfo = new androidx.media3.common.i0_2(32, 0);
                                    } else {
                                        errorInfo = new androidx.media3.common.i0_2(31, 0);
                                    }
                                } else {
                                    errorInfo = new androidx.media3.common.i0_2(9, 0);
                                }
                            } else if (NetworkTypeMonitor.getInstance(context).getNetworkType() == 1) {
                                // For HTTP and network source causes, a monitored network type of
                                // 1 decides the code before any inner cause is examined.
                                errorInfo = new androidx.media3.common.i0_2(3, 0);
                            } else {
                                Throwable networkCause = cause.getCause();
                                if (networkCause instanceof UnknownHostException) {
                                    errorInfo = new androidx.media3.common.i0_2(6, 0);
                                } else if (networkCause instanceof SocketTimeoutException) {
                                    errorInfo = new androidx.media3.common.i0_2(7, 0);
                                } else if (isHttpError && ((HttpSourceException) cause).type == 1) {
                                    // isHttpError guards the cast above, so only an
                                    // HttpSourceException whose type is 1 reaches this.
                                    errorInfo = new androidx.media3.common.i0_2(4, 0);
                                } else {
                                    errorInfo = new androidx.media3.common.i0_2(8, 0);
                                }
                            }
                        } else {
                            // ContentTypeException and k0_2 causes give 10 or 11 depending on
                            // ioErrorFlag.
                            errorInfo = new androidx.media3.common.i0_2(ioErrorFlag != 0 ? 10 : 11, 0);
                        }
                    } else {
                        // Preset so that a 6002 result in the CryptoException switch keeps 24,
                        // matching the session branch; every other result overwrites it.
                        int drmErrorCode = 24;
                        // Renderer checks come before cause types, so a renderer error with
                        // support 0 or 1 gives 35 even when its cause is a codec exception.
                        if (isRendererError != 0 && (rendererFormatSupport == 0 || rendererFormatSupport == 1)) {
                            errorInfo = new androidx.media3.common.i0_2(35, 0);
                        } else if (isRendererError != 0 && rendererFormatSupport == 3) {
                            errorInfo = new androidx.media3.common.i0_2(15, 0);
                        } else if (isRendererError != 0 && rendererFormatSupport == 2) {
                            errorInfo = new androidx.media3.common.i0_2(23, 0);
                        } else if (cause instanceof CodecInitException) {
                            int diagnosticCode = MediaUtils.parseDiagnosticErrorCode(((CodecInitException) cause).diagnosticInfo);
                            errorInfo = new androidx.media3.common.i0_2(13, diagnosticCode);
                        } else if (cause instanceof CodecFailureException) {
                            int errorCode = ((CodecFailureException) cause).errorCode;
                            errorInfo = new androidx.media3.common.i0_2(14, errorCode);
                        } else if (cause instanceof OutOfMemoryError) {
                            // OutOfMemoryError shares main code 14 with codec failures but always
                            // has sub-code 0.
                            errorInfo = new androidx.media3.common.i0_2(14, 0);
                        } else if (cause instanceof AudioTrackInitException) {
                            int audioTrackState = ((AudioTrackInitException) cause).audioTrackState;
                            errorInfo = new androidx.media3.common.i0_2(17, audioTrackState);
                        } else if (cause instanceof AudioWriteException) {
                            int errorCode = ((AudioWriteException) cause).errorCode;
                            errorInfo = new androidx.media3.common.i0_2(18, errorCode);
                        } else if (cause instanceof MediaCodec.CryptoException) {
                            int errorCode = ((MediaCodec.CryptoException) cause).getErrorCode();
                            switch (MediaUtils.drmErrorToPlaybackError(errorCode)) {
                                case 6002:
                                    break;
                                case 6003:
                                    drmErrorCode = 28;
                                    break;
                                case 6004:
                                    drmErrorCode = 25;
                                    break;
                                case 6005:
                                    drmErrorCode = 26;
                                    break;
                                default:
                                    drmErrorCode = 27;
                                    break;
                            }
                            errorInfo = new androidx.media3.common.i0_2(drmErrorCode, errorCode);
                        } else {
                            errorInfo = new androidx.media3.common.i0_2(22, 0);
                        }
                    }
                }
                // errorInfo.a and errorInfo.b become the error and sub-error codes, and the
                // original error is attached to the event.
                PlaybackErrorEvent event = MetricsEvents.newPlaybackErrorEvent()
                        .setTimeSinceCreatedMillis(elapsedRealtime - metrics.startTimeMs)
                        .setErrorCode(errorInfo.a).setSubErrorCode(errorInfo.b).setException(error).build();
                // Sending goes through metrics.executor, so the event is emitted on whatever
                // thread that executor uses.
                metrics.executor.execute(new androidx.appcompat.app.v_2(metrics, event, 28));
                metrics.hasReportedEvent = true;
                // Clearing it keeps the same error from being reported again in a later batch.
                metrics.pendingPlayerError = null;
            }
            // When none of the three track queries is true, formats stay as they are; otherwise
            // each type whose query is false loses its current format and a change with a null
            // format is reported under type code 1, 0 or 2.
            if (flags.a.get(2)) {
                c1_2 tracks = ((androidx.media3.exoplayer.k0_2) player).L();
                boolean hasVideo = tracks.a(2);
                boolean hasAudio = tracks.a(1);
                boolean hasText = tracks.a(3);
                if (hasVideo || hasAudio || hasText) {
                    if (!hasVideo && !Objects.equals(metrics.currentVideoFormat, null)) {
                        metrics.currentVideoFormat = null;
                        metrics.reportTrackChange(1, elapsedRealtime, null);
                    }
                    if (!hasAudio && !Objects.equals(metrics.currentAudioFormat, null)) {
                        metrics.currentAudioFormat = null;
                        metrics.reportTrackChange(0, elapsedRealtime, null);
                    }
                    if (!hasText && !Objects.equals(metrics.currentTextFormat, null)) {
                        metrics.currentTextFormat = null;
                        metrics.reportTrackChange(2, elapsedRealtime, null);
                    }
                }
            }
            // A pending video format whose v field is -1 stays pending for a later batch;
            // otherwise it is reported only if it differs from the current one, and then cleared.
            if (metrics.canReportPendingFormat(metrics.pendingVideoFormat)) {
                androidx.media3.common.s_2 format = (androidx.media3.common.s_2) metrics.pendingVideoFormat.first;
                if (format.v != -1) {
                    if (!Objects.equals(metrics.currentVideoFormat, format)) {
                        metrics.currentVideoFormat = format;
                        metrics.reportTrackChange(1, elapsedRealtime, format);
                    }
                    metrics.pendingVideoFormat = null;
                }
            }
            // Audio and text pending formats are cleared whenever canReportPendingFormat allows,
            // whether or not they differed from the current format.
            if (metrics.canReportPendingFormat(metrics.pendingAudioFormat)) {
                androidx.media3.common.s_2 format = (androidx.media3.common.s_2) metrics.pendingAudioFormat.first;
                if (!Objects.equals(metrics.currentAudioFormat, format)) {
                    metrics.currentAudioFormat = format;
                    metrics.reportTrackChange(0, elapsedRealtime, format);
                }
                metrics.pendingAudioFormat = null;
            }
            if (metrics.canReportPendingFormat(metrics.pendingTextFormat)) {
                androidx.media3.common.s_2 format = (androidx.media3.common.s_2) metrics.pendingTextFormat.first;
                if (!Objects.equals(metrics.currentTextFormat, format)) {
                    metrics.currentTextFormat = format;
                    metrics.reportTrackChange(2, elapsedRealtime, format);
                }
                metrics.pendingTextFormat = null;
            }
            // Map the detected connection type to the network type reported in metrics
            int networkType;
            // Source values not listed, such as 6 or 8, map to 1; for example a source value of 7
            // maps to 3.
            switch (NetworkTypeMonitor.getInstance(metrics.context).getNetworkType()) {
                case 0:
                    networkType = 0;
                    break;
                case 1:
                    networkType = 9;
                    break;
                case 2:
                    networkType = 2;
                    break;
                case 3:
                    networkType = 4;
                    break;
                case 4:
                    networkType = 5;
                    break;
                case 5:
                    networkType = 6;
                    break;
                case 7:
                    networkType = 3;
                    break;
                case 9:
                    networkType = 8;
                    break;
                case 10:
                    networkType = 7;
                    break;
                default:
                    networkType = 1;
                    break;
            }
            // A network event is sent only when the mapped type differs from the last one stored,
            // so later batches on the same network send nothing.
            if (networkType != metrics.currentNetworkType) {
                metrics.currentNetworkType = networkType;
                NetworkEvent event = MetricsEvents.newNetworkEvent().setNetworkType(networkType)
                        .setTimeSinceCreatedMillis(elapsedRealtime - metrics.startTimeMs).build();
                metrics.executor.execute(new androidx.appcompat.app.v_2(metrics, event, 27));
            }
            androidx.media3.exoplayer.k0_2 exoPlayer = (androidx.media3.exoplayer.k0_2) player;
            // isSeeking stays set only while P() returns 2.
            if (exoPlayer.P() != 2) {
                metrics.isSeeking = false;
            }
            exoPlayer.r0();
            // A null C0.f clears the fatal flag; a non-null one sets it only in a batch containing
            // flag 10 and otherwise leaves it unchanged.
            if (exoPlayer.C0.f == null) {
                metrics.hasFatalError = false;
            } else if (flags.a.get(10)) {
                metrics.hasFatalError = true;
            }
            int playerState = exoPlayer.P();
            int newState;
            // Seeking takes priority over a fatal error, which takes priority over the P()-based
            // states; the starting value is 4.
            if (metrics.isSeeking) {
                newState = 5;
            } else if (metrics.hasFatalError) {
                newState = 13;
            } else {
                newState = 4;
                if (playerState == 4) {
                    newState = 11;
                } else if (playerState == 2) {
                    // From current states 0, 2 or 12, P() of 2 gives 2; from any other state it
                    // gives 7 when O() is false, else 10 or 6 by whether C0.n is non-zero.
                    int currentState = metrics.currentPlaybackState;
                    if (currentState != 0 && currentState != 2 && currentState != 12) {
                        if (!exoPlayer.O()) {
                            newState = 7;
                        } else {
                            exoPlayer.r0();
                            if (exoPlayer.C0.n != 0) {
                                newState = 10;
                            } else {
                                newState = 6;
                            }
                        }
                    } else {
                        newState = 2;
                    }
                } else if (playerState == 3) {
                    // P() of 3 gives 9 or 3 when O() is true, but stays 4 when O() is false.
                    if (exoPlayer.O()) {
                        exoPlayer.r0();
                        if (exoPlayer.C0.n != 0) {
                            newState = 9;
                        } else {
                            newState = 3;
                        }
                    }
                } else if (playerState == 1 && metrics.currentPlaybackState != 0) {
                    // Reached when P() is 1 and the current state is not 0; any other P() value
                    // keeps the current state, so no event follows.
                    newState = 12;
                } else {
                    newState = metrics.currentPlaybackState;
                }
            }
            // A state event is sent only on change, and it goes through ReportTask rather than
            // v_2.
            if (metrics.currentPlaybackState != newState) {
                metrics.currentPlaybackState = newState;
                metrics.hasReportedEvent = true;
                PlaybackStateEvent event = MetricsEvents.newPlaybackStateEvent().setState(metrics.currentPlaybackState)
                        .setTimeSinceCreatedMillis(elapsedRealtime - metrics.startTimeMs).build();
                metrics.executor.execute(new ReportTask(metrics, event, 0));
            }
            // Flag 1028 finishes every session after this batch's other events were handled, using
            // that event's own record.
            if (flags.a.get(1028)) {
                PlaybackSessions sessionManager = metrics.sessionManager;
                EventTimeRecord eventTime = (EventTimeRecord) array.get(1028);
                Objects.requireNonNull(eventTime);
                sessionManager.finishAllSessions(eventTime);
            }
        }
    }

    @Override
    public Object execute() {
        // Id 2 passes second as an Iterable to Uploader.e; any other id passes it as a HashMap to
        // Uploader.h, and either result is returned.
        switch (id) {
            case 2:
                return Uploader.e((Uploader) first, (Iterable) second);
            default:
                return Uploader.h((Uploader) first, (HashMap) second);
        }
    }

    /**
     * Records the loaded track format as pending on the MetricsListener so the next onPlayerEvents
     * call can report it; nothing happens when the event has no media period id.
     */
    @Override
    public void invoke(Object o) {
        EventTimeRecord eventTime = (EventTimeRecord) this.first;
        LoadData loadData = (LoadData) this.second;
        MetricsListener metrics = (MetricsListener) o;
        Objects.requireNonNull(metrics);
        PeriodId periodId = eventTime.mediaPeriodId;
        if (periodId != null) {
            // A null trackFormat throws NullPointerException here, before any pending slot
            // changes.
            androidx.media3.common.s_2 format = loadData.trackFormat;
            Objects.requireNonNull(format);
            PlaybackSessions sessionManager = metrics.sessionManager;
            androidx.media3.common.v0_2 timeline = eventTime.timeline;
            String sessionId = sessionManager.getSessionForMediaPeriodId(timeline, periodId);
            // The pair keeps the format in first, which onPlayerEvents reads back, together with
            // the session id resolved from the event's timeline and period.
            ObjectPair pendingFormat = new ObjectPair(format, sessionId, 8);
            // Track types 0 and 2 both fall through to the video slot, 1 goes to audio, 3 to text,
            // and any other type discards the pair; a newer format overwrites any still-pending
            // one of the same kind.
            int trackType = loadData.trackType;
            if (trackType != 0) {
                if (trackType == 1) {
                    metrics.pendingAudioFormat = pendingFormat;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    metrics.pendingTextFormat = pendingFormat;
                    return;
                }
            }
            metrics.pendingVideoFormat = pendingFormat;
        }
    }

    @Override
    public void onCancel() {
        // cancel() is called on the stored object before the stored action runs.
        z_2 transition = (z_2) this.first;
        androidx.fragment.app.d_2 endAction = (androidx.fragment.app.d_2) this.second;
        transition.cancel();
        endAction.run();
    }

    @Override
    public void onComplete(File file) {
        ((ModelManager.TaskHandler.Companion) null).a((ModelManager.TaskHandler) first, (Model) second, file);
    }

    @Override
    public void onFailure(Exception e) {
        PhotoCutout cutout = (PhotoCutout) this.first;
        CutoutRequest request = (CutoutRequest) this.second;
        // The log tag is MaskGenerator's simple name; after logging, the cutout is finished with
        // the stored request so a failed mask generation still ends that request.
        Log.e(MaskGenerator.class.getSimpleName(), "photo cutout mask gen failed", e);
        cutout.finish(request);
    }

    @Override
    public void onShake() {
        // first must be a FetchedAppSettings and second a String, or the casts throw
        // ClassCastException.
        CodelessManager.b((FetchedAppSettings) first, (String) second);
    }
}
