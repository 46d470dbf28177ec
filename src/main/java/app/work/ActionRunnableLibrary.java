/*
 * Runs one deferred action picked by kind, with its inputs held in the untyped fields target, arg
 * and extra, whose meaning and types differ per kind. A constructor fixes kind and fills the
 * fields; run then casts them back and acts: waiting on futures and recording a worker's outcome,
 * switching constraint proxy components on or off from an intent, forwarding billing calls,
 * loading a font and posting the result to a handler, registering a constrained work spec with a
 * tracker, or starting a processor. A kind outside 0 to 10 does nothing.
 */
package app.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;
import androidx.work.p_2;
import com.android.billingclient.api.q0_2;
import com.android.billingclient.api.u0_2;
import com.android.billingclient.api.x0_2;
import com.android.billingclient.api.z_2;
import com.google.android.gms.internal.play_billing.zzie;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import a8.FrameRenderer;
import app.font.FontLoadTask;
import h4.ConstraintsTracker;

/**
 * The library kinds (0-10: WorkManager, Play Billing and RevenueCat, androidx.core font loading) of
 * ActionRunnable's lambda group: the real libraries run their own. Not built; kind 11 (share) stays in
 * ActionRunnable.
 */
public final class ActionRunnableLibrary implements Runnable {
    /**
     * Picks the switch branch in run; it is final, unlike the three payload fields.
     */
    public final int kind;
    /**
     * The payload fields are untyped and each branch casts them, so pairing the wrong objects with
     * a kind fails with ClassCastException only when run executes.
     */
    public Object target;
    public Object arg;
    public Object extra;

    @Override
    public final void run() {
        int kind = this.kind;
        Object obj;
        // For kind 0, if waiting on the future is interrupted or fails, z stays true and is still
        // reported to the processor.
        boolean z = true;
        switch (kind) {
            case 0:
                try {
                    // Blocks the calling thread until the future completes; unboxing throws
                    // NullPointerException if it completes with null.
                    z = (Boolean) ((k4.SettableFuture) this.arg).get();
                } catch (InterruptedException | ExecutionException unused) {
                }
                ((Processor)this.target).onExecuted((String) extra, z);
                return;
            case 1:
                final k4.SettableFuture future1 = (k4.SettableFuture) this.arg;
                final WorkerWrapper workerWrapper1 = (WorkerWrapper) this.extra;
                try {
                    ((ListenableFuture) this.target).get();
                    p_2.d().b(WorkerWrapper.TAG, "Starting work for " + workerWrapper1.workSpec.workerClassName);
                // The result is kept on the wrapper as well as handed to future1.
                workerWrapper1.result = workerWrapper1.worker.startWork();
                future1.set(workerWrapper1.result);
                return;
                } catch (Throwable actionRunnable) {
                    future1.setException(actionRunnable);
                    return;
                }
            case 2:
                final String description = (String) this.extra;
                final WorkerWrapper workerWrapper = (WorkerWrapper) this.target;
                try {
                    try {
                        // A null result is logged as a failure and output is left unset.
                        obj = ((k4.SettableFuture) this.arg).get();
                        if (obj == null) {
                            p_2.d().c(WorkerWrapper.TAG, workerWrapper.workSpec.workerClassName + " returned a null result. Treating it as a failure.");
                            return;
                        }
                        p_2.d().b(WorkerWrapper.TAG, String.format("%s returned a %s result.", workerWrapper.workSpec.workerClassName, (androidx.work.o_2)obj));
                        workerWrapper.output = (androidx.work.o_2)obj;
                        return;
                    }
                    catch (CancellationException cancelled) {
                        p_2.d().e(WorkerWrapper.TAG, description + " was cancelled", cancelled);
                        return;
                    }
                }
                catch (InterruptedException | ExecutionException ex) {
                    p_2.d().c(WorkerWrapper.TAG, description + " failed because it threw an exception/error", (Throwable)ex);
                }
                finally {
                    // Runs on every path of this kind, including the early returns and the caught
                    // errors, so cleanUp follows each run.
                    workerWrapper.cleanUp();
                }
                break;
            case 3: {
                final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult)this.arg;
                final Context context = (Context) this.extra;
                final Intent intent = (Intent) this.target;
                try {
                    // A missing extra reads as false, so any proxy not named in the intent gets
                    // disabled.
                    final boolean booleanExtra = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    final boolean booleanExtra2 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    final boolean booleanExtra3 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    final boolean booleanExtra4 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    p_2.d().b(ConstraintProxyUpdateReceiver.a, "Updating proxies: BatteryNotLowProxy enabled (" + booleanExtra + "), BatteryChargingProxy enabled (" + booleanExtra2 + "), StorageNotLowProxy (" + booleanExtra3 + "), NetworkStateProxy enabled (" + booleanExtra4 + ")");
                    j4.PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, booleanExtra);
                    j4.PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy.class, booleanExtra2);
                    j4.PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy.class, booleanExtra3);
                    j4.PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy.class, booleanExtra4);
                    return;
                }
                finally {
                    // Finishing in finally releases the broadcast's pending result even if
                    // enabling a component throws.
                    pendingResult.finish();
                }
            }
            case 4: {
                final com.revenuecat.purchases.google.usecase.a_2 listener = (com.revenuecat.purchases.google.usecase.a_2) this.extra;
                // The same fixed result object goes both to target, with 4 and the async timeout
                // reason, and to the listener together with arg's field a.
                final com.android.billingclient.api.k_2 billingResult = x0_2.k;
                ((com.android.billingclient.api.e)this.target).M(4, billingResult, zzie.EXECUTE_ASYNC_TIMEOUT);
                listener.d(billingResult, ((com.android.billingclient.api.l)this.arg).a);
                return;
            }
            case 5: {
                // Kinds 5 to 7 forward to static methods of the target's class, passing target
                // first.
                u0_2.Y((u0_2)this.target, (z_2) this.extra, (com.revenuecat.purchases.google.usecase.c_2)this.arg);
                return;
            }
            case 6: {
                u0_2.X((u0_2)this.target, (com.android.billingclient.api.l) this.extra, (com.revenuecat.purchases.google.usecase.a_2)this.arg);
                return;
            }
            case 7: {
                u0_2.W((u0_2)this.target, (com.android.billingclient.api.a_2) this.extra, (com.revenuecat.purchases.google.usecase.a_2)this.arg);
                return;
            }
            case 8: {
                Object result = null;
                try {
                    // Any exception from call leaves result null, and the callback is still
                    // posted, so the receiver sees null on failure.
                    result = ((FontLoadTask) this.target).call();
                }
                catch (Exception ignored) {}
                final q0_2 callback = (q0_2) this.extra;
                ((Handler) this.arg).post(new b4.CallbackRunnable(callback, 9, result, false));
                return;
            }
            case 9: {
                final i4.WorkSpec workSpec = ((WorkDatabase) this.target).n().getWorkSpec((String) this.extra);
                // An unknown id or a spec without constraints is not tracked.
                if (workSpec == null || !workSpec.hasConstraints()) {
                    return;
                }
                // All three updates happen under the tracker's lock, so the map, the tracked list
                // and the monitor change together.
                synchronized (((ConstraintsTracker) this.arg).lock) {
                    ((ConstraintsTracker) this.arg).workSpecsById.put((String) this.extra, workSpec);
                    ((ConstraintsTracker) this.arg).trackedWorkSpecs.add(workSpec);
                    ((ConstraintsTracker) this.arg).monitor.update(((ConstraintsTracker) this.arg).trackedWorkSpecs);
                }
                return;
            }
            case 10: {
                ((FileChecksum) this.target).processor.start((String) this.extra, (FrameRenderer) this.arg);
                return;
            }
        }
    }

    /**
     * Argument order differs from field order: the tracker goes to arg, the database to target and
     * the id to extra, matching the casts in kind 9.
     */
    public ActionRunnableLibrary(ConstraintsTracker tracker, WorkDatabase workSpec, String obj) {
        this.kind = 9;
        this.arg = tracker;
        this.target = workSpec;
        this.extra = obj;
    }

    /**
     * For kind 1, target is the future waited on first and arg the future that receives the work's
     * result.
     */
    public ActionRunnableLibrary(WorkerWrapper workerWrapper, k4.SettableFuture obj, k4.SettableFuture actionRunnable) {
        this.kind = 1;
        this.extra = workerWrapper;
        this.target = obj;
        this.arg = actionRunnable;
    }

    /**
     * For kind 2, arg is the future holding the worker's result and extra the description used in
     * the log messages.
     */
    public ActionRunnableLibrary(WorkerWrapper obj, k4.SettableFuture string, String shareActivity) {
        this.kind = 2;
        this.target = obj;
        this.arg = string;
        this.extra = shareActivity;
    }
}
