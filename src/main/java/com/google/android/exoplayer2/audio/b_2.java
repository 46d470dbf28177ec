/*
 * Runnable holding the app and a start time, with cases chosen by id. Case 1 starts the mobile ads
 * SDK; its completion listener marks the app's init state as 2, loads each ad view queued while it
 * was starting, and logs the elapsed time.
 */
package com.google.android.exoplayer2.audio;

import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.lang.ref.WeakReference;

import util.AdManager;

/**
 * Runnables holding the app and a timestamp; id chooses the case.
 */
public final class b_2 implements Runnable {
    public final DaguerreApp app;
    public final long timestamp;
    public final int id;

    public b_2(DaguerreApp app, long timestamp, int id) {
        this.app = app;
        this.timestamp = timestamp;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 1:
                // Ads initialise once; the views queued meanwhile load when it completes.
                MobileAds.initialize(app, status -> {
                    app.initState.set(2);
                    // Views are held weakly, so any that were already collected are skipped
                    // instead of loaded.
                    for (WeakReference<AdView> ref : app.adViews) {
                        AdView view = ref.get();
                        if (view != null) {
                            view.loadAd(AdManager.newRequest());
                        }
                    }
                    // Emptying the queue drops the references once their views have been asked to
                    // load.
                    app.adViews.clear();
                    // Measured from the timestamp given at construction: a timestamp of 1000 and a
                    // current time of 1450 log 450 ms.
                    Log.i("DaguerreApp", "ads initialized in " + (System.currentTimeMillis() - timestamp) + " ms");
                });
                break;
            default:
                break;
        }
    }
}
