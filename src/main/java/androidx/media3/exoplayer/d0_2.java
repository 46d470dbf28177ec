/*
 * Runs one of three deferred actions chosen by kind a. Kind 0 sets up media metrics for a player,
 * kind 1 passes an event, metadata and flag to SessionReportingCoordinator.a, and kind 2 passes a
 * string, flag and callback to PostPendingTransactionsHelper.a. The fields d, f, g and c hold the
 * chosen action's arguments in the layout that run() casts them from.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;

import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.metadata.EventMetadata;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.revenuecat.purchases.PostPendingTransactionsHelper;

import analytics.MetricsListener;
import analytics.PlayerSession;
import analytics.SessionIdCompat;
import callbacks.CompletionCallback;
import util.DebugUtil;

public final class d0_2 implements Runnable {
    public final Object d;
    public final Object f;
    public final Object g;
    public final boolean c;
    /**
     * This is the kind selector that run() reads. The first constructor fixes it at 0, the second
     * at 2, and the five-argument constructor takes it from its caller.
     */
    public final int a;

    public d0_2(Context context, boolean flag, k0_2 player, PlayerSession session) {
        this.a = 0;
        this.d = context;
        this.c = flag;
        this.f = player;
        this.g = session;
    }

    public d0_2(PostPendingTransactionsHelper postPendingTransactionsHelper, String str, boolean flag, CompletionCallback callback) {
        this.a = 2;
        this.d = postPendingTransactionsHelper;
        this.f = str;
        this.c = flag;
        this.g = callback;
    }

    /**
     * This is the generic form, used for kind 1 among others; its argument order of target,
     * payload, extra and flag matches how run() reads d, f, g and c.
     */
    public d0_2(Object target, Object payload, Object extra, boolean flag, int kind) {
        this.a = kind;
        this.d = target;
        this.f = payload;
        this.g = extra;
        this.c = flag;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                MetricsListener listener;
                Context context = (Context) d;
                boolean addToPlayer = c;
                k0_2 player = (k0_2) f;
                PlayerSession session = (PlayerSession) g;
                // Without a media_metrics system service, no listener is made and only a warning
                // is logged; the player and the session are left unchanged.
                MediaMetricsManager manager = (MediaMetricsManager) context.getSystemService("media_metrics");
                if (manager == null) {
                    listener = null;
                } else {
                    listener = new MetricsListener(context, manager.createPlaybackSession());
                }
                if (listener == null) {
                    DebugUtil.warn("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    // The listener joins the player's listener set only when the flag is true, but
                    // its session id is recorded either way.
                    if (addToPlayer) {
                        player.J.listeners.add(listener);
                    }
                    LogSessionId sessionId = listener.playbackSession.getSessionId();
                    // Under the session's lock, checkState requires that no id has been stored
                    // yet, so a second setup on the same session fails instead of replacing the
                    // id.
                    synchronized (session) {
                        LogSessionId logSessionId = (LogSessionId) session.idHolder.value;
                        LogSessionId none = LogSessionId.LOG_SESSION_ID_NONE;
                        DebugUtil.checkState(SessionIdCompat.isNone(logSessionId));
                        session.idHolder.value = sessionId;
                    }
                }
                return;
            case 1:
                SessionReportingCoordinator.a((SessionReportingCoordinator) d, (CrashlyticsReport.Session.Event) f, 
                    (EventMetadata) g, c);
                return;
            case 2:
                PostPendingTransactionsHelper.a((PostPendingTransactionsHelper) d, (String) f, c, 
                    (CompletionCallback) g);
                return;
        }
    }
}
