package timeline;

/**
 * An item placed on the video timeline: a free layer or an effect.
 */
public interface TimelineItem {
    void setRange(long start, long end, long total);

    long getStartTime();

    long getEndTime();

    // the shortest length the item may shrink to
    long getDuration();

    long getLength();

    int getIndex();

    void setIndex(int index);
}
