/*
 * Reads enqueued work specs from the database and stamps the capped batch as scheduled. It then
 * routes that batch to schedulers with limited slots, while the uncapped list goes to the others.
 * Both reads and the stamping run between workDatabase.c() and f(), and h() is reached only when
 * no step throws.
 */
package app.work;

import android.os.Build;

import androidx.work.impl.WorkDatabase;
import androidx.work.p_2;

import java.util.ArrayList;
import java.util.List;

public abstract class Schedulers {

    public static final String TAG = p_2.f("Schedulers");

    public static void schedule(androidx.work.c_2 configuration, WorkDatabase workDatabase, List schedulers) {
        // A null or empty scheduler list returns before the database is touched, so no spec gets
        // stamped.
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        i4.WorkSpecDao workSpecDao = workDatabase.n();

        workDatabase.c();
        ArrayList<i4.WorkSpec> eligibleWorkForSchedulingWithContentUris;
        ArrayList<i4.WorkSpec> eligibleWorkForScheduling;
        // On API 23 the cap is halved, so a configured h of 20 fetches at most 10 specs.
        try {
            // Enqueued workSpecs when scheduling limits are applicable.
            eligibleWorkForSchedulingWithContentUris = workSpecDao.getEligibleWorkForScheduling(
                    Build.VERSION.SDK_INT == 23 ? configuration.h / 2 : configuration.h);
            // Enqueued workSpecs when scheduling limits are NOT applicable.
            eligibleWorkForScheduling = workSpecDao.getAllEligibleWorkForScheduling();

            // Stamp each work spec with the current time
            if (eligibleWorkForSchedulingWithContentUris.size() > 0) {
                // One timestamp is shared by the whole batch, and only the capped list is stamped.
                long now = System.currentTimeMillis();
                for (i4.WorkSpec workSpec : eligibleWorkForSchedulingWithContentUris) {
                    workSpecDao.markWorkSpecScheduled(now, workSpec.id);
                }
            }
            workDatabase.h();
        } finally {
            // Runs in finally so it is reached even when a query or a stamp throws.
            workDatabase.f();
        }

        if (eligibleWorkForSchedulingWithContentUris.size() > 0) {
            // Enqueued workSpecs on which scheduling limits are applicable.
            i4.WorkSpec[] enqueuedWorkWithContentUris = eligibleWorkForSchedulingWithContentUris
                    .toArray(new i4.WorkSpec[eligibleWorkForSchedulingWithContentUris.size()]);
            // Each scheduler receives exactly one of the two arrays, chosen by
            // hasLimitedSchedulingSlots.
            for (Scheduler scheduler : (List<Scheduler>) schedulers) {
                if (scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(enqueuedWorkWithContentUris);
                }
            }
        }

        if (eligibleWorkForScheduling.size() > 0) {
            // Enqueued workSpecs on which scheduling limits are NOT applicable.
            i4.WorkSpec[] enqueuedWork = eligibleWorkForScheduling
                    .toArray(new i4.WorkSpec[eligibleWorkForScheduling.size()]);
            for (Scheduler scheduler : (List<Scheduler>) schedulers) {
                if (!scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(enqueuedWork);
                }
            }
        }
    }
}
