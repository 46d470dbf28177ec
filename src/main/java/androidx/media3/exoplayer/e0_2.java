/*
 * Delivers a stored list to listener events. Kind 0 hands it to a p0_2 listener through b0. The
 * constructor taking an EventTime ignores that argument and sets kind 2, and events of that kind
 * do nothing.
 */
package androidx.media3.exoplayer;

import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.ModelManager;

import java.io.File;
import java.util.List;

import analytics.EventTime;
import util.ListenerEvent;

public final class e0_2 implements ListenerEvent, FileDownloadTask.Callback {
    public final List c;
    public final int a;

    /**
     * i becomes the kind, and only 0 dispatches anything in invoke().
     */
    public e0_2(List list, int i) {
        this.a = i;
        this.c = list;
    }

    @Override
    public void invoke(Object obj) {
        switch (a) {
            case 0:
                ((androidx.media3.common.p0_2)obj).b0(this.c);
                return;
            default:
                // Nothing to dispatch for the other kinds.
                return;
        }
    }

    @Override
    public void onComplete(File file) {
        ((ModelManager.TaskHandler.Companion) null).b(c, file);
    }

    public e0_2(EventTime eventTime, List c) {
        this.a = 2;
        this.c = c;
    }
}
