/*
 * Contract for an indexed range with long start, end, length and offset.
 */
package app.collage;

public interface Segment {

    void setIndex(int index);

    int getIndex();

    long getStart();

    long getEnd();

    long getLength();

    long getOffset();

    void setRange(long start, long end, long offset);
}
