/*
 * Holds the state shared by transcoders that read several queues of source tracks, one queue per
 * input slot, and feed a single muxer track. The constructor sizes every per-slot array to the
 * number of queues and numbers the tracks inside each queue. Subclasses supply start, process and
 * release.
 */
package app.sync;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.appcompat.widget.t3_2;

import buffer.CodecBuffer;

import app.export.ExportListener;

import encoding.EncodeSession;

import error.CodecException;

import app.media.track.ExportOptions;
import app.media.track.TimeRange;

import rendering.Renderer;

import java.util.Queue;
import java.util.concurrent.TimeUnit;

public abstract class BaseTranscoder {

    /**
     * Sentinel for "no more time". It sits one day of microseconds (86,400,000,000) below
     * Long.MAX_VALUE, so adding a duration or offset shorter than a day to it does not overflow.
     */
    public static final long endOfTimeUs = Long.MAX_VALUE - TimeUnit.DAYS.toMicros(1L);

    public final ExportOptions muxer;
    public final EncodeSession encoder;
    public final int trackCount;

    public int muxerTrackIndex;
    public final t3_2[] codecs;

    public final MediaFormat targetFormat;
    public Renderer renderer;
    public final ExportListener audioSink;

    /**
     * Per-slot arrays, all indexed by queue position and of length trackCount.
     */
    public final TimeRange[] selections;
    public final long[] renderTimesNs;
    public final long[] offsetsUs;
    public final CodecBuffer[] pendingBuffers;
    public final Bitmap[] thumbnails;
    public final Queue<SeekableTrack>[] trackQueues;

    public BaseTranscoder(Queue<SeekableTrack>[] trackQueues, ExportOptions muxer, int muxerTrackIndex, MediaFormat targetFormat, ExportListener audioSink) {
        trackCount = trackQueues.length;
        this.trackQueues = trackQueues;

        this.muxerTrackIndex = muxerTrackIndex;
        this.muxer = muxer;

        this.targetFormat = targetFormat;
        encoder = new EncodeSession();
        codecs = new t3_2[trackCount];
        selections = new TimeRange[trackCount];
        renderTimesNs = new long[trackCount];
        offsetsUs = new long[trackCount];
        pendingBuffers = new CodecBuffer[trackCount];
        thumbnails = new Bitmap[trackCount];

        this.audioSink = audioSink;

        // Each queue must be non-empty, because element() throws NoSuchElementException otherwise.
        // The head's selection seeds selections, and the queue members get trackIndex 0, 1, 2 in
        // queue order.
        for (int i = 0; i < trackCount; i++) {
            final var queue = trackQueues[i];
            selections[i] = queue.element().source.getSelection();
            int index = 0;
            for (final var track : queue) {
                track.trackIndex = index;
                index++;
            }
        }
    }

    public abstract void start() throws CodecException;
    public abstract void release();
    public abstract int process() throws CodecException;

    // Skips the remaining samples of the head track up to its end of stream
    public final void advanceToSyncFrame(int trackIndex) {
        final var tcq = trackQueues[trackIndex];
        final var target = tcq.element();
        // Stops as soon as the source reports a different current track, or right after advancing
        // onto a sample flagged end of stream.
        while (true) {
            final var source = target.source;
            var currentTrack = source.getTrackIndex();
            if (currentTrack != target.sourceTrack) {
                break;
            }

            source.advance();
            if ((source.getSampleFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

}
