package app.media.track;

import android.media.MediaFormat;

import com.calvotor.daguerre.model.SourceTag;

import java.nio.ByteBuffer;

/**
 * A clip's samples in its selected range, read one at a time.
 */
public interface Track {
    void selectTrack(int index);

    void seekTo(long timeUs);

    SourceTag getTag();

    TimeRange getSelection();

    /** the track of the current sample, -1 at the end */
    int getTrackIndex();

    int getSampleFlags();

    long getSampleTime();

    int readData(ByteBuffer buffer);

    void advance();

    int getTrackCount();

    MediaFormat getFormat(int index);

    void release();
}
