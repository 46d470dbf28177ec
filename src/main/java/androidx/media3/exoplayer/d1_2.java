/*
 * Forwards a load-completed event (kind 0) or a load-canceled event (any other kind) to the
 * listener at c.c.h. The pair is unpacked as an Integer and a PeriodId, and the load info and data
 * are passed along unchanged.
 */
package androidx.media3.exoplayer;

import android.util.Pair;

import source.LoadData;
import source.LoadInfo;
import source.PeriodId;

public final class d1_2 implements Runnable {
    public final int a;
    public final g1_2 c;
    public final Pair d;
    public final LoadInfo f;
    public final LoadData g;

    public d1_2(g1_2 owner, Pair pair, LoadInfo loadInfo, LoadData loadData, int kind) {
        this.a = kind;
        this.c = owner;
        this.d = pair;
        this.f = loadInfo;
        this.g = loadData;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                this.c.c.h.onLoadCompleted((Integer)this.d.first, (PeriodId)this.d.second, this.f, this.g);
                return;
            default:
                this.c.c.h.onLoadCanceled((Integer)this.d.first, (PeriodId)this.d.second, this.f, this.g);
        }
    }
}
