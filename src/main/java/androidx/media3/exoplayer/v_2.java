/*
 * Bundles many small callbacks into one class. The constructor stores an integer tag in a and a
 * captured object in c. Each interface method either ignores the tag or switches on it, then casts
 * c to the type that branch needs and forwards the call or does a small computation. The casts run
 * only when a callback fires, so the tag and object must be chosen together; a mismatched pair
 * fails with a ClassCastException at call time, not at construction.
 */
package androidx.media3.exoplayer;

import android.graphics.Canvas;
import android.view.View;

import androidx.activity.result.ActivityResult;

import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Implements twelve callback interfaces at once, and they share one tag space, so a tag not listed
 * in a method's switch takes that method's default branch.
 */
public final class v_2 implements util.ListenerEvent, LoginClient.OnCompletedListener, androidx.activity.result.ActivityResultCallback, SynchronizationGuard.CriticalSection, viewcommand.ViewCommand, MaterialShapeDrawable.OnCornerSizeChangeListener, CanvasCompat.CanvasOperation, Deferred.DeferredHandler, Continuation, Transformer, extractor.TimestampConverter, container.PayloadConsumer {
    // Selects which of the bundled callback bodies this instance runs.
    public final int a;
    /**
     * Captured target whose runtime type depends on a, for example a MaterialButton for
     * onCornerSizeChange or a reader.PayloadReader for the payload consumer.
     */
    public final Object c;

    public v_2(Object obj, int i) {
        this.a = i;
        this.c = obj;
    }

    @Override // util.ListenerEvent
    public void invoke(Object obj) {
        // Java matches case labels by value, not position, so tags 27 and 28 below the default are
        // still reached. Every other tag outside 0 to 4, including the 29 set by the timed
        // constructor, lands in default.
        switch (this.a) {
            case 0: {
                androidx.media3.common.f0 value = (androidx.media3.common.f0) this.c;
                ((androidx.media3.common.p0_2) obj).K(value);
                return;
            }
            case 1: {
                androidx.media3.common.a1_2 value = (androidx.media3.common.a1_2) this.c;
                ((androidx.media3.common.p0_2) obj).O(value);
                return;
            }
            case 2: {
                payload.ListenerPayload value = (payload.ListenerPayload) this.c;
                ((androidx.media3.common.p0_2) obj).B(value);
                return;
            }
            case 3: {
                // Unlike tag 0, which passes an f0 directly, this branch passes the j0 value
                // reached through the h0_2's a field to K.
                h0_2 value = (h0_2) this.c;
                ((androidx.media3.common.p0_2) obj).K(value.a.j0);
                return;
            }
            case 4: {
                androidx.media3.common.h0_2 value = (androidx.media3.common.h0_2) this.c;
                ((androidx.media3.common.p0_2) obj).V(value);
                return;
            }
            // getClass only forces a NullPointerException if the listener is null; these tags do
            // nothing else.
            default:
                ((app.event.task.EventListener) obj).getClass();
                return;
            case 27: {
                androidx.media3.common.l0_2 value = (androidx.media3.common.l0_2) this.c;
                app.event.task.StatsListener listener = (app.event.task.StatsListener) ((app.event.task.EventListener) obj);
                // Overwrites any earlier pendingValue, so the last event delivered wins.
                listener.pendingValue = value;
                return;
            }
            case 28: {
                h_2 counters = (h_2) this.c;
                app.event.task.StatsListener listener = (app.event.task.StatsListener) ((app.event.task.EventListener) obj);
                // Counters accumulate across events: with droppedFrames at 3 and counters.g at 2,
                // the listener ends at 5. playedFrames grows by counters.e in the same way.
                listener.droppedFrames += counters.g;
                listener.playedFrames += counters.e;
                return;
            }
        }
    }

    @Override // com.facebook.login.LoginClient.OnCompletedListener
    public void onCompleted(LoginClient.Result result) {
        // Ignores the tag; c must be a LoginFragment, passed with the result to its static n
        // helper.
        LoginFragment.n((LoginFragment) this.c, result);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        // c must be a callback.ResultHandler, even though the helper that takes it lives on
        // LoginFragment.
        LoginFragment.m((callback.ResultHandler) this.c, (ActivityResult) obj);
    }

    @Override // container.PayloadConsumer
    public void e(long time, util.ParsableBuffer buffer) {
        switch (this.a) {
            // Tag 25 routes the buffer through consumePayload and any other tag through
            // consumeData; both are given the reader's outputs.
            case 25:
                extractor.PayloadUtil.consumePayload(time, buffer, ((reader.PayloadReader) this.c).outputs);
                return;
            default:
                extractor.PayloadUtil.consumeData(time, buffer, ((reader.PayloadReader) this.c).outputs);
                return;
        }
    }

    @Override // com.google.android.material.shape.MaterialShapeDrawable.OnCornerSizeChangeListener
    public void onCornerSizeChange(float f) {
        MaterialButton.b((MaterialButton) this.c, f);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        int i = this.a;
        Object obj = this.c;
        // Tags 9 and 10 call the store directly, 11 goes through Uploader's static helper, and any
        // other tag assumes c is a WorkInitializer.
        switch (i) {
            case 9:
                EventStore eventStore = (EventStore) obj;
                return eventStore.cleanUp();
            case 10:
                ClientHealthMetricsStore clientHealthMetricsStore = (ClientHealthMetricsStore) obj;
                return clientHealthMetricsStore.loadClientMetrics();
            case 11:
                return Uploader.c((Uploader) obj);
            default:
                return WorkInitializer.a((WorkInitializer) obj);
        }
    }

    @Override // viewcommand.ViewCommand
    public boolean perform(View view, viewcommand.ViewCommandArguments arguments) {
        // Both the tag and the command arguments are ignored; only the view is passed on.
        return BottomSheetDragHandleView.c((BottomSheetDragHandleView) this.c, view);
    }

    @Override // com.google.android.material.canvas.CanvasCompat.CanvasOperation
    public void run(Canvas canvas) {
        // Tag 15 expects a MaskableFrameLayout; any other tag treats c as a NavigationView.
        switch (this.a) {
            case 15:
                MaskableFrameLayout.b((MaskableFrameLayout) this.c, canvas);
                return;
            default:
                NavigationView.a((NavigationView) this.c, canvas);
                return;
        }
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        int i = this.a;
        Object obj = this.c;
        // Tag 17 expects a CrashlyticsNativeComponentDeferredProxy; otherwise c is a
        // CrashlyticsRemoteConfigListener handed to RemoteConfigDeferredProxy's helper.
        switch (i) {
            case 17:
                CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy) obj, provider);
                return;
            default:
                RemoteConfigDeferredProxy.a((CrashlyticsRemoteConfigListener) obj, provider);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) throws InterruptedException, ExecutionException, JSONException {
        // Tag 19 is matched even though it is written after default. Tag 20 passes a
        // CountDownLatch with the task to Utils, 21 a Runnable, and any remaining tag treats c as
        // a SuccessContinuation.
        switch (this.a) {
            case 20:
                return Utils.a((CountDownLatch) this.c, task);
            case 21:
                return CrashlyticsWorker.e((Runnable) this.c, task);
            default:
                return CrashlyticsWorker.f((SuccessContinuation) this.c, task);
            case 19:
                return SessionReportingCoordinator.b((SessionReportingCoordinator) this.c, task);
        }
    }

    /**
     * The event source is accepted but not stored.
     */
    public v_2(app.event.task.EventSource source, Object obj, int i) {
        this.a = i;
        this.c = obj;
    }

    // Always runs the default listener event.
    public v_2(app.event.task.EventSource source, Object obj, long time) {
        this.a = 29;
        this.c = obj;
    }

    @Override // com.google.android.datatransport.Transformer
    public Object apply(Object obj) {
        // Ignores the tag; c must be an EventGDTLogger, applied to each SessionEvent.
        return EventGDTLogger.a((EventGDTLogger) this.c, (SessionEvent) obj);
    }

    @Override // extractor.TimestampConverter
    public long b(long time) {
        extractor.StreamMetadata metadata = (extractor.StreamMetadata) this.c;
        // Scales time by sampleRate per 1,000,000 and clamps the result to the sample range. With
        // sampleRate 44100 and time 500000 this gives 22050; a result past the end is pinned to
        // totalSamples - 1, and a negative one becomes 0.
        return util.CommonUtils.constrain(time * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L);
    }
}
