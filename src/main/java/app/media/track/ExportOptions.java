/*
 * Writes an export's tracks into one MP4 file. The muxer is created on the first addTrack and
 * started only once every track slot has a format, because a MediaMuxer takes no new tracks after
 * it starts. Until then, writeSampleData copies samples into pendingSamples, and addTrack writes
 * them out in arrival order when the muxer starts.
 */
package app.media.track;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The output file: the muxer starts once every track has its format; samples written before
 * that are kept until then.
 */
public final class ExportOptions {
    public final String dstPath;
    public final MediaFormat[] addedTracks;
    /**
     * Maps the caller's track index to the index the muxer returned for that track.
     */
    public final int[] muxerTracks;
    public final ArrayList<Object[]> pendingSamples = new ArrayList<>();
    public MediaMuxer muxer;
    public boolean started;

    public ExportOptions(String dstPath, int trackCount) {
        this.dstPath = dstPath;
        addedTracks = new MediaFormat[trackCount];
        muxerTracks = new int[trackCount];
    }

    public final void addTrack(MediaFormat format, int index) {
        try {
            if (muxer == null) {
                muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        } catch (IOException e) {
            // If the output file cannot be created, addTrack fails with an unchecked exception.
            throw new UncheckedIOException(e);
        }
        addedTracks[index] = format;
        muxerTracks[index] = muxer.addTrack(format);
        for (MediaFormat added : addedTracks) {
            if (added == null) {
                return;
            }
        }
        muxer.start();
        // This is set before the flush so the queued samples go straight to the muxer instead of
        // being queued again.
        started = true;
        for (Object[] sample : pendingSamples) {
            writeSampleData((Integer) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        }
        pendingSamples.clear();
    }

    public final void writeSampleData(int index, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(muxerTracks[index], data, info);
            return;
        }
        // The bytes outlive this call, so only the window from offset to offset+size is copied.
        // This moves the caller buffer's position and limit.
        data.position(info.offset);
        data.limit(info.offset + info.size);
        ByteBuffer copy = ByteBuffer.allocate(info.size).put(data);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        pendingSamples.add(new Object[]{index, copy, copyInfo});
    }

    /** Stops the muxer; an unfinished file is deleted. */
    public final void release(boolean finished) {
        try {
            if (muxer != null) {
                try {
                    // Only a started muxer is stopped. The finally blocks still release the muxer
                    // and delete an unfinished file even when stop throws.
                    if (started) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                    muxer = null;
                }
            }
        } finally {
            if (!finished) {
                new File(dstPath).delete();
            }
        }
    }
}
