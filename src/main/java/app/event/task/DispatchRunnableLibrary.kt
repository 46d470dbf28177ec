/*
 * Runs one of several small jobs, chosen by kind, on a target and a payload given at construction.
 * Each branch casts both to the types that job needs, so a mismatch throws ClassCastException when
 * run is called. Kinds 1 and 26 report to an analytics collector reached through the holder's
 * fields. Kind 25 stores the error in that same object before calling D.e. Kind 27 swaps a view's
 * texture and surface, and kind 23 logs a violation and rethrows it.
 */
package app.event.task

import android.graphics.SurfaceTexture
import android.media.metrics.PlaybackStateEvent
import android.view.Surface
import androidx.media3.common.h1_2
import androidx.media3.exoplayer.f0
import androidx.media3.exoplayer.h0_2
import androidx.media3.exoplayer.v_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import java.util.concurrent.CopyOnWriteArrayList
import app.event.task.c_2
import app.event.task.l
import app.core.d0_2
import app.core.i_2
import app.core.j_2
import t1.b1_2

/**
 * The library cases of [DispatchRunnable]'s lambda group (media3, androidx fragment strict mode and view
 * tags): the real libraries run their own. Not built; the app cases stay in DispatchRunnable.
 */
class DispatchRunnableLibrary(val target: Any?, val payload: Any?, val kind: Int) : Runnable {

    override fun run() {
        // Kinds without a branch here (3, 4 and 7 to 21) make run do nothing.
        when (kind) {
            0 -> {
                (target as l).let { holder ->
                    holder.d.reportPlaybackStateEvent(payload as PlaybackStateEvent)
                }
            }

            1 -> {
                (target as i_2).let { holder ->
                    val event = payload as androidx.media3.exoplayer.h_2
                    // Empty block: only acquires and releases the monitor
                    synchronized(event) {

                    }
                    val analyticsCollector = holder.c.a.J
                    val eventTime = analyticsCollector.l(analyticsCollector.f.e)
                    // The event time is computed from the collector's own field f.e before it is
                    // passed to t, so it reflects the collector's state at the moment this runs.
                    analyticsCollector.t(eventTime, 1013, c_2(19));
                }
            }
            2 -> {
                (target as j4.f_2).let { holder ->
                    val playlist = payload as j_2
                    val dialog = (holder.c as d0_2).Z0
                    // When dialog.b is null, the safe call skips the post, and the playlist is
                    // never handed on.
                    dialog.b?.post(m1.h_2(dialog, playlist, 9));
                }
            }

            5 -> {
                (target as g1.h_2<Any?>).apply {
                    accept(payload)
                }
            }

            6 -> {
                (target as b1_2).apply {
                    B(payload as a2.e0_2)
                }
            }

            22 -> {
                (target as w.h0_2).apply {
                    val content = payload as Array<View>;
                    // Each key is skipped when it is -1. Otherwise every view gets the current
                    // nanoTime under p, then loses its tag under q.
                    if (p != -1) {
                        content.forEach { it.setTag(p, System.nanoTime()) }
                    }
                    if (q != -1) {
                        for (item in content) {
                            item.setTag(q, null);
                        }
                    }
                }
            }

            23 -> {
                (target as String).let { violation ->
                    val exception = payload as x0.n_2
                    Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $violation", exception);
                    // The log line is written before the throw, so the violation is recorded even
                    // though the exception ends this run.
                    throw exception;
                }
            }

            24 -> {
                (target as x3.e).apply {
                    (c as y1.c_2).g.b(payload as h1_2?)
                }
            }
            25 -> {
                (target as i_2).let { holder ->
                    val err = payload as h1_2?;
                    holder.c.a.apply {
                        A0 = err;
                        D.e(
                            25,
                            f0(err)
                        );
                    }
                }
            }

            26 -> {
                (target as i_2).let { holder ->
                    val event = payload as androidx.media3.exoplayer.h_2;
                    // Empty block: only acquires and releases the monitor
                    synchronized(event) {

                    }
                    val analyticsCollector = holder.c.a.J
                    val eventTime = analyticsCollector.l(analyticsCollector.f.e)
                    // Unlike kind 1, the object passed to t here carries both the event time and
                    // the event itself.
                    analyticsCollector.t(
                        eventTime,
                        1020,
                        v_2(eventTime, event, 28)
                    );
                }

            }
            27 -> {
                (target as SphericalGLSurfaceView).let { view ->
                    val st = payload as SurfaceTexture;
                    // The old texture and surface are held until every output has been given the
                    // new surface. Only then are they released, so no output is left pointing at a
                    // released surface.
                    var old_st = view.j;
                    var old_surf = view.o;
                    val sf = Surface(st);
                    view.j = st;
                    view.o = sf;
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so outputs added or
                    // removed during the loop do not disturb it.
                    for (output in view.a as CopyOnWriteArrayList<h0_2>) {
                        output.a.j0(sf)
                    }
                    // On the first texture both old values are null, and nothing is released.
                    old_st?.release()
                    old_surf?.release();
                }
            }
        }
    }
}
