/*
 * Supplies an object chosen by kind a for the given context: 0 gives an audio manager, 1 a
 * TrackSelector, 2 the shared BandwidthEstimator, 3 an n_2, and any other kind a
 * MediaSourceFactory with a fresh ExtractorsFactory. Every get() call builds a new object, except
 * for kind 2.
 */
package androidx.media3.exoplayer;

import android.content.Context;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;

import bandwidth.BandwidthEstimator;
import extractor.ExtractorsFactory;
import helpers.FixedMath;
import source.MediaSourceFactory;
import trackselection.TrackSelector;

public final class e implements Supplier {
    public final int a;
    public final Context c;

    public e(Context context, int i) {
        this.a = i;
        this.c = context;
    }

    @Override
    public final Object get() {
        switch (a) {
            case 0:
                return FixedMath.getAudioManager(this.c);
            case 1:
                return new TrackSelector(this.c);
            case 2: {
                Context context = this.c;
                ImmutableList estimates = BandwidthEstimator.initialEstimates;
                BandwidthEstimator estimator;
                // The estimator is a process-wide singleton, created on first request under the
                // class lock. Concurrent first calls therefore build it only once, and later calls
                // return it whatever context they pass.
                synchronized (BandwidthEstimator.class) {
                    if (BandwidthEstimator.instance == null) {
                        // Sentinel value (Long.MIN_VALUE + 1).
                        Long unset = -9223372036854775807L;
                        Context appContext = context == null ? null : context.getApplicationContext();
                        // Key 0 starts at 1000000 and seven other keys start at the sentinel. A
                        // null context passes a null application context on to the estimator.
                        HashMap map = new HashMap<>(8);
                        map.put(0, 1000000L);
                        map.put(2, unset);
                        map.put(3, unset);
                        map.put(4, unset);
                        map.put(5, unset);
                        map.put(10, unset);
                        map.put(9, unset);
                        map.put(7, unset);
                        BandwidthEstimator.instance = new BandwidthEstimator(appContext, map);
                    }
                    estimator = BandwidthEstimator.instance;
                }
                return estimator;
            }
            case 3:
                return new n_2(this.c);
            default:
                Context context = this.c;
                return new MediaSourceFactory(context, new ExtractorsFactory());
        }
    }
}
