/*
 * Records a list of work requests under the KEEP policy and collects each request's id string into
 * both ids and allIds, in list order. newIdSet always returns a new empty set.
 */
package app.work;

import androidx.work.p_2;
import androidx.work.r_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class WorkContinuation extends com.bumptech.glide.c_2 {

    public static final String TAG = p_2.f("WorkContinuationImpl");
    public final FileChecksum workManagerImpl;
    public final androidx.work.i_2 existingWorkPolicy;
    public final List work;
    public final ArrayList ids;
    public final ArrayList allIds;
    public boolean enqueued;

    public WorkContinuation(FileChecksum workManagerImpl, List work) {
        androidx.work.i_2 existingWorkPolicy = androidx.work.i_2.KEEP;
        this.workManagerImpl = workManagerImpl;
        this.existingWorkPolicy = existingWorkPolicy;
        this.work = work;
        this.ids = new ArrayList(work.size());
        this.allIds = new ArrayList();
        for (int i = 0; i < work.size(); i++) {
            // Each element must be an r_2, and its field a is turned into a string, so duplicates
            // in work give duplicate entries.
            String string = ((r_2) work.get(i)).a.toString();
            ids.add(string);
            allIds.add(string);
        }
    }

    public static HashSet newIdSet(WorkContinuation workContinuation) {
        HashSet set = new HashSet();
        // Throws NullPointerException for a null argument and otherwise has no effect.
        workContinuation.getClass();
        return set;
    }
}
