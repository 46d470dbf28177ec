/*
 * Opens a trim menu on one clip of the video editor: the clip's index, start and end rates and
 * duration go into the menu's arguments, the menu replaces the current one and the editor's
 * controls are hidden.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.os.Bundle;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.style.daguerre.math.CGPoint;

import java.util.Collections;

import v6.w1_2;

/**
 * Case 1: the playlist holds only the clip to trim; opens the trim menu on it.
 */
public final class b_2 implements Runnable {
    public final VideoEditActivity a;
    public final SourceTag b;
    public final int c;
    public final CGPoint d;
    public final int e;

    public b_2(VideoEditActivity activity, SourceTag tag, int clipIndex, CGPoint startEndRate, int kind) {
        a = activity;
        b = tag;
        c = clipIndex;
        d = startEndRate;
        e = kind;
    }

    @Override
    public final void run() {
        y7.TrimFragment menu = new y7.TrimFragment();
        Bundle args = new Bundle();
        args.putInt("index", c);
        // The point's x becomes the start and its y the end of a two-element float array.
        args.putFloatArray("startEndRate", new float[]{d.x, d.y});
        args.putLong("duration", b.getDuration());
        menu.setArguments(args);
        a.replaceMenu(menu);
        a.setControlsVisible(false);
        // Started with a one-element list holding just this clip's tag, and 1 where the
        // clip-adding runnable passes 0.
        new w1_2(a, Collections.singletonList(b), 1).start();
    }
}
