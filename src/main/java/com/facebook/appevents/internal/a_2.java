/*
 * Runs on the video editor after clips join its playlist: clip times are recalculated and progress
 * refreshed before a w1_2 is started with the activity, the added tags and 0, so it is created
 * after both updates.
 */
package com.facebook.appevents.internal;

import com.calvotor.daguerre.activity.VideoEditActivity;

import java.util.List;

import v6.w1_2;

/**
 * Case 1: clips were added to the editor's playlist; they get their strips.
 */
public final class a_2 implements Runnable {
    public final VideoEditActivity a;
    public final List b;
    public final long c;
    public final int d;

    public a_2(VideoEditActivity activity, List tags, long durationMs, int kind) {
        a = activity;
        b = tags;
        c = durationMs;
        d = kind;
    }

    @Override
    public final void run() {
        a.recalcClipTimes();
        a.updateProgress();
        new w1_2(a, b, 0).start();
    }
}
