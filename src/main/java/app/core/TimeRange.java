/*
 * Pairs a timeline with fixed start and end times and a mutable position, which starts at zero.
 */
package app.core;

import androidx.media3.common.m0_2;

public final class TimeRange {
    public final long startTime;
    public final m0_2 timeline;
    public final long endTime;
    public long position;

    public TimeRange(m0_2 timeline, long startTime, long endTime) {
        this.timeline = timeline;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
