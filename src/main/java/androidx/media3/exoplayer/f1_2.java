/*
 * Forwards a load error, together with its IOException and canceled flag, to the listener at
 * a.c.h. The pair is unpacked as an Integer and a PeriodId before the call.
 */
package androidx.media3.exoplayer;

import android.util.Pair;

import java.io.IOException;

import source.LoadData;
import source.LoadInfo;
import source.PeriodId;

public final class f1_2 implements Runnable {
    public final g1_2 a;
    public final Pair c;
    public final LoadInfo d;
    public final LoadData f;
    public final IOException g;
    public final boolean i;

    /**
     * The flag reaches onLoadError unchanged as its last argument.
     */
    public f1_2(g1_2 owner, Pair pair, LoadInfo loadInfo, LoadData loadData, IOException iOException, boolean wasCanceled) {
        this.a = owner;
        this.c = pair;
        this.d = loadInfo;
        this.f = loadData;
        this.g = iOException;
        this.i = wasCanceled;
    }

    @Override
    public final void run() {
        this.a.c.h.onLoadError((Integer)this.c.first, (PeriodId)this.c.second, this.d, this.f, this.g, this.i);
    }
}
