/*
 * Dispatches an h1_2 value to listeners by kind a. Kind 0 passes it to a p0_2 through b. Kind 1 is
 * set by the constructor that takes an EventTime, which it ignores, and updates a
 * MetricsListener's pending format.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.h1_2;
import androidx.media3.common.p0_2;
import androidx.media3.common.r_2;
import androidx.media3.common.s_2;

import analytics.EventTime;
import analytics.MetricsListener;
import analytics.PlaybackListener;
import tuples.Tuple;
import util.ListenerEvent;

public final class f0 implements ListenerEvent {
    public final int a;
    public final h1_2 c;

    public f0(EventTime eventTime, h1_2 c) {
        this.a = 1;
        this.c = c;
    }

    public f0(h1_2 c) {
        this.a = 0;
        this.c = c;
    }

    @Override
    public final void invoke(Object object) {
        switch (this.a) {
            case 0:
                ((p0_2)object).b(this.c);
                return;
            default:
                PlaybackListener listener = (PlaybackListener)object;
                Tuple pending = ((MetricsListener)listener).pendingFormat;
                // When a pending format exists and its v is -1, the format is rebuilt with t and u
                // taken from the h1_2's a and b, and the pending string is kept. A format with any
                // other v, or no pending format, is left as it is.
                if (pending != null) {
                    s_2 format = (s_2)pending.first;
                    if (format.v == -1) {
                        r_2 builder = format.a();
                        builder.t = this.c.a;
                        builder.u = this.c.b;
                        ((MetricsListener)listener).pendingFormat = new Tuple(new s_2(builder), (String)pending.second, 8);
                    }
                }
                int width = this.c.a;
        }
    }
}
