/*
 * Adapts the platform MediaExtractor to the Track interface, so a clip's file is read sample by
 * sample in the same way as the silent track. The constructor opens the file right away. The other
 * methods forward to the extractor, adding only the end-of-stream flag once no sample is left. A
 * track must be selected before reading, and the extractor cannot be used after release.
 */
package app.media.track;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.style.daguerre.application.DaguerreApp;

import f7.ExportErrorCode;
import f7.SourceException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The tracks of one clip's file, read through the platform extractor.
 */
public final class TrackExtractor implements Track {
    public final Uri source;
    public final TimeRange range;
    public final SourceTag tag;
    public final int clipIndex;
    public final long clipOffset;
    public final MediaExtractor extractor = new MediaExtractor();

    public TrackExtractor(Context context, Uri source, TimeRange range, SourceTag tag) throws SourceException {
        // The clip index and offset come from the tag's mode and timeOffset.
        this(source, range, tag, tag.mode, tag.timeOffset);
    }

    public TrackExtractor(Uri source, TimeRange range, SourceTag tag, int clipIndex, long clipOffset) throws SourceException {
        this.source = source;
        this.range = range;
        this.tag = tag;
        this.clipIndex = clipIndex;
        this.clipOffset = clipOffset;
        try {
            extractor.setDataSource(DaguerreApp.instance, source, null);
        } catch (IOException | RuntimeException e) {
            // The native extractor is released before the error is raised, because a failed
            // constructor returns no object that could release it later.
            extractor.release();
            throw new SourceException(ExportErrorCode.SOURCE_UNREADABLE, source, e);
        }
    }

    @Override
    public final void selectTrack(int index) {
        extractor.selectTrack(index);
    }

    @Override
    public final void seekTo(long timeUs) {
        // Lands on the sync sample at or before timeUs, so decoding can start from a decodable
        // frame. The first sample time may therefore be earlier than the time asked for.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    @Override
    public final SourceTag getTag() {
        return tag;
    }

    @Override
    public final TimeRange getSelection() {
        return range;
    }

    @Override
    public final int getTrackIndex() {
        return extractor.getSampleTrackIndex();
    }

    @Override
    public final int getSampleFlags() {
        // Gives the same end signal as the silent track: end-of-stream once no sample remains.
        return extractor.getSampleTrackIndex() < 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : extractor.getSampleFlags();
    }

    @Override
    public final long getSampleTime() {
        return extractor.getSampleTime();
    }

    @Override
    public final int readData(ByteBuffer buffer) {
        return extractor.readSampleData(buffer, 0);
    }

    @Override
    public final void advance() {
        extractor.advance();
    }

    @Override
    public final int getTrackCount() {
        return extractor.getTrackCount();
    }

    @Override
    public final MediaFormat getFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    @Override
    public final void release() {
        extractor.release();
    }
}
