/*
 * Decodes one or more queues of audio source tracks in lockstep, passes each batch of decoded
 * buffers to a renderer that feeds a shared encoder, and writes the encoded samples to one muxer
 * track. Each process call runs three stages in order: it feeds decoder inputs up to each
 * selection end, pulls and stages decoder outputs until the slowest slot has advanced, then drains
 * the encoder. When a track ends and its queue holds another, configureTrack swaps the next one
 * in, and its timestamps continue from where the previous one stopped. start must run before
 * process, and release frees decoders, sources, renderer and encoder.
 */
package app.sync;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import androidx.appcompat.widget.t3_2;
import androidx.media3.exoplayer.u_2;

import com.calvotor.style.daguerre.video.render.AudioRenderer;

import buffer.CodecBuffer;

import codecutil.AudioFormatUtils;
import codecutil.CodecFactory;

import error.CodecErrorCode;
import error.CodecException;

import app.export.ExportListener;

import app.media.track.ExportOptions;

import rendering.SilentRenderer;

import app.display.AppUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the queued source tracks, hands the decoded frames to a renderer and drains the encoder.
 */
public final class TrackTranscoder extends BaseTranscoder {

    public TrackTranscoder(Queue<SeekableTrack>[] trackQueues, ExportOptions muxer, int muxerTrackIndex, MediaFormat targetFormat, ExportListener audioSink) {
        super(trackQueues, muxer, muxerTrackIndex, targetFormat, audioSink);
        trackTimesUs = new long[trackCount];
        trackPositionsUs = new long[trackCount];
        expectedPtsUs = new long[trackCount];
        outputTrackOrder = new int[trackCount];
        outputFormats = new MediaFormat[trackCount];
        bytesPerFrame = new int[trackCount];
        frameDurations = new long[trackCount];
        tracks = new SeekableTrack[trackCount];
        pendingFlushes = new u_2[trackCount];
        volumes = new float[trackCount];
    }

    private static final String TAG = "a";

    /**
     * Stage state meaning every slot, or the encoder, reached end of stream. The value 2 means
     * still running, and encoderState can also hold 1 after an encoder format change.
     */
    private static final int ST_TEOS = 0x3;

    public int inputState = 2;
    public int outputState = 2;
    public int encoderState = 2;

    /**
     * Current head of each queue, filled by configureTrack; an entry stays null until that slot is
     * configured.
     */
    public final SeekableTrack[] tracks;

    /**
     * Bit i is set once slot i has queued its end-of-stream input buffer; configureTrack clears it
     * for the new track.
     */
    public int inputEosMask;
    /**
     * Bit i is set only when slot i's decoder output ended and its queue held no further track.
     */
    public int outputEosMask;

    /**
     * Output-timeline time in µs up to which each slot has been rendered. trackTimesUs holds the
     * end of each slot's latest staged buffer, and expectedPtsUs holds the source time just after
     * it.
     */
    public final long[] trackPositionsUs;
    public final long[] trackTimesUs;
    public final long[] expectedPtsUs;
    /**
     * Order in which slots are polled for output, with the lowest trackTimesUs first.
     */
    public final int[] outputTrackOrder;

    public final MediaFormat[] outputFormats;
    public final int[] bytesPerFrame;
    /**
     * bytesPerFrame and frameDurations stay 0 until the slot's decoder reports its output format.
     */
    public final long[] frameDurations;

    public final float[] volumes;
    /**
     * Track switches scheduled while polling output and run after rendering in the same call.
     */
    public final u_2[] pendingFlushes;
    public final int[] emptyInts = new int[0];

    /**
     * Packed hash of the current tracks, which lets updateRenderer skip a rebuild when the track
     * set is unchanged.
     */
    public long lastTrackHash;
    /**
     * Set by drainEncoder when the encoder reports its output format; updateRenderer does nothing
     * until it is known.
     */
    public MediaFormat encoderOutputFormat;

    @Override
    public final void start() throws CodecException {
        final MediaFormat fmt = targetFormat;
        // The encoder comes up first. Then each slot's head track is sought and its decoder
        // created by configureTrack.
        encoder.configure(fmt);
        encoder.start();
        for (int i = 0; i < trackCount; i++) {
            configureTrack(i);
        }
    }

    @Override
    public final void release() {
        // Decoders and sources are released first, then the renderer. The encoder's started and
        // released flags keep a second call from stopping or releasing it again.
        for (var codec : codecs) {
            if (null != codec) {
                codec.g();
                codec.e();
            }
        }
        for (var track : tracks) {
            if (null != track) {
                track.source.release();
            }
        }
        if (null != renderer) {
            renderer.release();
        }

        if (encoder.started) {
            encoder.codec.stop();
            encoder.started = false;
        }
        if (!encoder.released) {
            encoder.codec.release();
            encoder.released = true;
        }
    }

    @Override
    public final int process() throws CodecException {
        // Returns -3 without doing any work until the encoder is started and every codec's a flag
        // is set.
        var ready = encoder.started;
        if (ready) {
            for (final var codec : codecs) {
                if (!codec.a) {
                    ready = false;
                    break;
                }
            }
        }
        if (!ready) {
            StringBuilder sb = new StringBuilder();
            sb.append("encoder ").append(encoder.started).append(" decoder ");
            var decodersReady = true;
            for (final var codec : codecs) {
                if (!codec.a) {
                    decodersReady = false;
                    break;
                }
            }
            sb.append(decodersReady);
            Log.w(TAG, sb.toString());
            return -3;
        }
        if (inputState != ST_TEOS) {
            for (var trackIndex = 0; trackIndex < tracks.length; trackIndex++) {
                if ((inputEosMask & (1 << trackIndex)) != 0) {
                    continue;
                }

                final var track = tracks[trackIndex];
                final var sourceTrack = track.source;
                final var codec = codecs[trackIndex];
                final var selection = selections[trackIndex];
                final var targetTrack = track.sourceTrack;
                final var currentTrack = sourceTrack.getTrackIndex();
                // A current track of -1 still reads. Any other index that differs from this slot's
                // track is skipped for now.
                if (currentTrack != targetTrack && currentTrack != -1) {
                    continue;
                }

                // Non-blocking; INFO_TRY_AGAIN_LATER just leaves the slot for the next call.
                final var encoderBufferIndex = ((MediaCodec) codec.c).dequeueInputBuffer(0L);
                if (encoderBufferIndex >= 0) {
                    var encoderInputBuffer = new CodecBuffer(encoderBufferIndex, ((MediaCodec) codec.c).getInputBuffer(encoderBufferIndex), null);

                    if (null != encoderInputBuffer && null != encoderInputBuffer.data) {
                        final var bufferSize = sourceTrack.readData((ByteBuffer) encoderInputBuffer.data);
                        final var trackTime = sourceTrack.getSampleTime();
                        final var sampleFlags = sourceTrack.getSampleFlags();

                        if (bufferSize > 0 && (sampleFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            // A sample at or past selection.end ends input even though data was
                            // read. The buffer goes to the decoder marked end of stream, and when
                            // the source holds more than one track, advanceToSyncFrame walks its
                            // remaining samples for this track.
                            if (trackTime >= selection.end) {
                                encoderInputBuffer.markEndOfStream();
                                codec.d(encoderInputBuffer);
                                if (sourceTrack.getTrackCount() > 1) {
                                    advanceToSyncFrame(trackIndex);
                                }

                                inputEosMask |= 1 << trackIndex;
                                Log.d(TAG, "Selection end reached on the a stream " + trackIndex + "_" + tracks[trackIndex].trackIndex);
                            } else {
                                ((MediaCodec.BufferInfo) encoderInputBuffer.info).set(0, bufferSize, trackTime, sampleFlags);
                                // Offset 0, the read size, the sample time and the flags are set
                                // on the buffer info before queueing; only then does the source
                                // step to its next sample.
                                codec.d(encoderInputBuffer);
                                sourceTrack.advance();
                            }
                        } else {
                            // No data, or an end-of-stream flag from the source, ends this slot's
                            // input in the same way.
                            encoderInputBuffer.markEndOfStream();
                            codec.d(encoderInputBuffer);

                            inputEosMask |= 1 << trackIndex;
                            Log.d(TAG, "EoS reached on the a stream " + trackIndex + "_" + tracks[trackIndex].trackIndex);
                        }
                    } else {
                        throw new CodecException(CodecErrorCode.NO_FRAME_AVAILABLE);
                    }

                } else {
                    if (encoderBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.e(TAG, "Unhandled value " + encoderBufferIndex + " when decoding an input frame");
                    }
                }
            }

            // All bits set means every slot ended. With two slots, mask 0b11 = 3 and 3 + 1 == 1 <<
            // 2 == 4.
            inputState = inputEosMask + 1 == 1 << trackCount ? ST_TEOS : 2;
        }

        // DECODER OUTPUT
        if (outputState != ST_TEOS) {
            final var pts = trackTimesUs;
            final var seq = outputTrackOrder;

            // The slot with the smaller trackTimesUs is polled first so the lagging track catches
            // up, and more than two slots is rejected. With one slot, seq keeps its
            // zero-initialised {0}.
            if (trackCount == 1) {
                // a single track keeps its order
            } else if (trackCount <= 2) {
                if (pts[0] > pts[1]) {
                    seq[0] = 1;
                    seq[1] = 0;
                } else {
                    seq[0] = 0;
                    seq[1] = 1;
                }
            } else {
                throw new IllegalArgumentException("not implemented");
            }

            // Maximum time below which we know that all buffers have been rendered
            var minPos = endOfTimeUs;
            for (int i = 0; i < trackCount; i++) {
                minPos = Math.min(minPos, pts[i]);
            }

            var renderedSome = false;

            final var renderTimes = renderTimesNs;
            final var trackPositions = trackPositionsUs;
            final var outputBuffers = pendingBuffers;

            for (int i : seq) {

                // A slot is skipped while its previous buffer is still staged, while it has
                // already rendered past the slowest slot, or after its output ended.
                if (outputBuffers[i] != null || trackPositions[i] > minPos || (outputEosMask & (1 << i)) != 0) {
                    continue;
                }

                final var tc = codecs[i];
                final var selection = selections[i];
                final var info = (MediaCodec.BufferInfo) tc.d;
                // Non-blocking; info, taken from tc.d, is overwritten by each dequeue.
                final var droppedPosId = ((MediaCodec) tc.c).dequeueOutputBuffer(info, 0L);
                if (droppedPosId >= 0) {
                    var bufferDataPTS = info.presentationTimeUs;
                    final var bufferDataSize = info.size;

                    final var outputBuffer = new CodecBuffer(droppedPosId, ((MediaCodec) tc.c).getOutputBuffer(droppedPosId), info);
                    if (outputBuffer == null) {
                        throw new CodecException(CodecErrorCode.NO_FRAME_AVAILABLE);
                    }

                    final var isEoS = outputBuffer.isEndOfStream();
                    final var sTime = ((MediaCodec.BufferInfo) outputBuffer.info).presentationTimeUs;


                    // An end-of-stream buffer without a time takes the source time expected after
                    // the previous buffer, so the slot's timeline stays continuous.
                    if (isEoS && sTime == -1) {
                        bufferDataPTS = expectedPtsUs[i];
                    }

                    // Data before selection.start, and empty buffers that are not end of stream,
                    // go straight back to the decoder and never reach the renderer.
                    if ((bufferDataPTS < selection.start || bufferDataSize <= 0) && !isEoS) {
                        ((MediaCodec) tc.c).releaseOutputBuffer(droppedPosId, false);
                    } else {
                        // The first kept buffer fixes the track's zero point for output
                        // timestamps; end-of-stream buffers never set it.
                        if (!isEoS && tracks[i].timestampUs == Long.MIN_VALUE) {
                            tracks[i].timestampUs = bufferDataPTS;
                        }

                        // Stage the frame for audio layer compositing, leave in decoder
                        outputBuffers[i] = outputBuffer;

                        // Maps source time onto the output timeline. For example, offset
                        // 5,000,000, first frame 120,000 and a buffer at 143,000 give 5,023,000
                        // µs.
                        final var ptsUs = offsetsUs[i] + bufferDataPTS - tracks[i].timestampUs;
                        // frameDurations[i] is µs per sample and bytesPerFrame[i] the divisor
                        // taken from the output format. For example, 4096 bytes / 4 * 23 µs =
                        // 23552 µs. Both are set only on INFO_OUTPUT_FORMAT_CHANGED; while the
                        // divisor is 0, this division throws ArithmeticException.
                        var duration = (long) (frameDurations[i] * bufferDataSize) / bytesPerFrame[i];
                        expectedPtsUs[i] = bufferDataPTS + duration;
                        // trackTimesUs becomes the output time at the end of this buffer, which
                        // decides the next poll order and minPos.
                        trackTimesUs[i] = duration + ptsUs;
                        renderTimes[i] = TimeUnit.MICROSECONDS.toNanos(ptsUs);
                        // minPos is recomputed so slots later in seq are compared against the
                        // updated times.
                        minPos = endOfTimeUs;
                        for (int ti = 0; ti < trackCount; ti++) {
                            minPos = Math.min(minPos, pts[ti]);
                        }
                        renderedSome = true;
                    }

                    // The end-of-stream buffer itself was staged above, so the renderer still
                    // receives it.
                    if (isEoS) {
                        Log.d(TAG, "EoS on decoder a stream " + i + "_" + tracks[i].trackIndex);
                        final var queue = trackQueues[i];
                        // The finished track leaves its queue, and the next one, if any, becomes
                        // the queue's element().
                        queue.poll();

                        // If we don't have a next track
                        if (queue.isEmpty()) {
                            // Mark the end of the track and buffers
                            outputEosMask |= 1 << i;
                            // endOfTimeUs takes this slot out of every minimum, so the remaining
                            // slots no longer wait on it.
                            trackPositions[i] = endOfTimeUs;
                            trackTimesUs[i] = endOfTimeUs;
                        } else {
                            // Or schedule a track change at next call
                            pendingFlushes[i] = new u_2(i, 4, this);
                        }
                    }
                } else if (droppedPosId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Retrieve the new decoder output format
                    final var format = ((MediaCodec) tc.c).getOutputFormat();
                    // updateRenderer returns early while containsTile finds a null entry among
                    // these formats.
                    outputFormats[i] = format;

                    final var track = tracks[i];
                    final var source = track.source;
                    // luckyFmt is the source's own track format, read here for its MIME type and
                    // channel mask.
                    final var luckyFmt = source.getFormat(track.sourceTrack);
                    final var newFmt = outputFormats[i];
                    final var mime = luckyFmt.containsKey(MediaFormat.KEY_MIME) ? luckyFmt.getString(MediaFormat.KEY_MIME) : "";

                    // A custom sample-per-frame key is written into the decoder output format:
                    // 2048 for audio/mp4a-latm and 1152 for audio/mpeg.
                    if (mime.equalsIgnoreCase("audio/mp4a-latm")) {
                        newFmt.setString("com.calvotor.inframe1_custom_sample_per_frame", "2048");
                    }
                    if (mime.equalsIgnoreCase("audio/mpeg")) {
                        newFmt.setString("com.calvotor.inframe1_custom_sample_per_frame", "1152");
                    }

                    // Copies a missing channel mask from luckyFmt to the output format
                    if (luckyFmt.containsKey(MediaFormat.KEY_CHANNEL_MASK) && !outputFormats[i].containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                        outputFormats[i].setInteger(MediaFormat.KEY_CHANNEL_MASK, luckyFmt.getInteger(MediaFormat.KEY_CHANNEL_MASK));
                    }

                    final var fmt = outputFormats[i];
                    final var sampleRate = fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    final var channelCount = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    // Counts 2 bytes per channel per frame, so stereo gives 4. frameDurations is
                    // one sample period rounded to whole µs: 23 at 44,100 Hz and 21 at 48,000 Hz.
                    bytesPerFrame[i] = 2 * channelCount;
                    frameDurations[i] = Math.round(1_000_000D / sampleRate);

                    // A new slot format may complete the set the renderer needs, so the renderer
                    // is built or updated here.
                    updateRenderer();

                    Log.d(TAG, i + "_" + tracks[i].trackIndex + " Decoder output format changed: " + outputFormats[i]);
                } else if (droppedPosId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.e(TAG, "Unhandled value " + droppedPosId + " when receiving decoded input frame");
                }
            }

            // Uses the same all-bits test as inputState, applied to decoder outputs.
            outputState = outputEosMask + 1 == 1 << trackCount ? ST_TEOS : 2;

            if (renderer != null) {
                var render = false;
                if (renderedSome) {
                    if (trackCount == 1) {
                        render = true;
                    } else {
                        // maxPos is in fact the smallest rendered position. With positions {1000,
                        // 1000}, staging only slot 0 to 1500 leaves minPos 1000, so nothing
                        // renders. Once slot 1 reaches 1400, minPos 1400 > 1000 and both staged
                        // buffers render together.
                        var maxPos = endOfTimeUs;
                        for (int i = 0; i < trackCount; i++) {
                            maxPos = Math.min(maxPos, trackPositions[i]);
                        }
                        render = minPos > maxPos;
                    }
                }

                // At output end of stream, any staged buffers are flushed even if the slots are
                // uneven.
                if (render || outputState == ST_TEOS) {
                    renderer.renderFrames(thumbnails, outputBuffers, renderTimes, emptyInts);
                    // Each rendered slot advances its position to its staged end time. Buffers
                    // with index -1 are heap copies and have no decoder buffer to return.
                    for (int i = 0; i < trackCount; i++) {
                        if (null != outputBuffers[i]) {
                            trackPositions[i] = trackTimesUs[i];
                            final var id = outputBuffers[i].index;
                            if (id >= 0) {
                                final var tc = codecs[i];
                                ((MediaCodec) tc.c).releaseOutputBuffer(id, false);
                            }
                        }
                        outputBuffers[i] = null;
                        renderTimesNs[i] = 0;
                    }
                }
            }

            // Switch to the next queued track where one was scheduled
            for (int i = 0; i < pendingFlushes.length; i++) {
                // Each scheduled switch is cleared before it is handled, so it runs only once.
                final var ct = pendingFlushes[i];
                pendingFlushes[i] = null;
                if (ct == null) {
                    continue;
                }

                // A buffer still staged at a switch is copied into a heap buffer with index -1
                // before its decoder buffer is returned, since a MediaCodec output buffer must not
                // be read after releaseOutputBuffer. An end-of-stream buffer with time -1 is
                // dropped instead of copied.
                if (outputBuffers[i] != null) {
                    CodecBuffer replacement = null;
                    final var outputBuffer = outputBuffers[i]; // decoder output buffer
                    final var outputBbInfo = (MediaCodec.BufferInfo) outputBuffer.info; // decoder output buffer info
                    final var takenBb = (ByteBuffer) outputBuffer.data; // output buffer data
                    if ((!outputBuffer.isEndOfStream() || outputBbInfo.presentationTimeUs != -1) && takenBb != null) {
                        // if not End Of Stream, copy the data and timestamp
                        // as the decoder buffer is released below

                        // Buffer.flip(): Before that it has the position at where it
                        // is currently writing into buffer. So before reading from it
                        // you need to flip it(), put the position back to the beginning
                        final var data = ByteBuffer.allocate(takenBb.capacity()).put(takenBb);
                        ((Buffer) data).flip();
                        final var info = new MediaCodec.BufferInfo();
                        // Offset, size, time and flags are copied too, so an end-of-stream flag
                        // survives in the copy.
                        info.set(outputBbInfo.offset, outputBbInfo.size, outputBbInfo.presentationTimeUs, outputBbInfo.flags);
                        replacement = new CodecBuffer(-1, data, info);
                    }
                    ((MediaCodec) codecs[i].c).releaseOutputBuffer(outputBuffer.index, false);
                    outputBuffers[i] = replacement;
                }

                ((TrackTranscoder) ct.d).configureTrack(ct.c);
            }
        }

        // ENCODER OUTPUT
        if (encoderState != ST_TEOS) {
            // drainEncoder returns 1 right after the encoder's format arrives, 3 after its end of
            // stream, and 2 otherwise.
            encoderState = drainEncoder();
        }
        // process returns -3 when not ready, 1 after an encoder format change, 3 once inputs,
        // decoder outputs and encoder have all ended, and 2 otherwise.
        var rc = encoderState == 1 ? 1 : 2;

        if (inputState == ST_TEOS && outputState == ST_TEOS && encoderState == ST_TEOS) {
            rc = ST_TEOS;
        }

        return rc;
    }

    /**
     * Returns the last path segment of each queue head's URI, for example "song.mp3" from
     * "/music/a/song.mp3". It returns the whole URI when there is no path, and an empty string for
     * an empty queue.
     */
    public final String[] getTrackNames() {
        String[] sourceTracks = new String[trackCount];

        final var trackQueues = this.trackQueues;
        for (int i = 0; i < trackCount; i++) {
            final var queue = trackQueues[i];
            if (queue.isEmpty()) {
                sourceTracks[i] = "";
            } else {
                final var source = queue.element().source;
                final var tag = source.getTag();
                final var uri = tag.uri;
                final var path = uri.getPath();
                if (path == null) {
                    sourceTracks[i] = uri.toString();
                } else {
                    final var arr = path.split("/");
                    sourceTracks[i] = arr[arr.length - 1];
                }
            }
        }
        return sourceTracks;
    }

    /**
     * Swaps in the current head of a slot's queue, which must be non-empty. It clears the slot's
     * input end of stream, calls g and e on the old codec, releases the old source, and creates a
     * decoder from the new track's format. offsetsUs takes the slot's current trackTimesUs, so a
     * track following one that ended at 5,000,000 µs starts its output times there.
     */
    public final void configureTrack(int trackIndex) throws CodecException {
        inputEosMask &= ~(1 << trackIndex);
        inputState = 2;

        var codec = codecs[trackIndex];
        if (codec != null) {
            codec.g();
            codecs[trackIndex].e();
        }

        var sourceTrack = tracks[trackIndex];
        if (sourceTrack != null) {
            sourceTrack.source.release();
        }

        tracks[trackIndex] = trackQueues[trackIndex].element();
        sourceTrack = tracks[trackIndex];
        var source = sourceTrack.source;

        // The seek is ignored by SeekableTrack when this track was already sought as a previous
        // track's follower.
        sourceTrack.seek(source.getSelection().start);
        selections[trackIndex] = source.getSelection();
        volumes[trackIndex] = source.getTag().volume;

        var sourceFormat = sourceTrack.source.getFormat(sourceTrack.sourceTrack);

        codec = new t3_2(1);
        codecs[trackIndex] = codec;
        codec.c = CodecFactory.createCodec(sourceFormat, null, false, CodecErrorCode.DECODER_NOT_FOUND, CodecErrorCode.DECODER_FORMAT_NOT_FOUND, CodecErrorCode.DECODER_CONFIGURATION_ERROR);
        codec.b = false;
        codecs[trackIndex].f();

        final var pos = trackTimesUs[trackIndex];
        offsetsUs[trackIndex] = pos;
    }

    /**
     * A slot is flagged true when its queue holds at most one track, so no further track will
     * follow.
     */
    public final boolean[] getSingleFrameFlags() {
        boolean[] singleFlags = new boolean[trackCount];

        final var trackQueues = this.trackQueues;
        for (int i = 0; i < trackCount; i++) {
            final var queue = trackQueues[i];
            singleFlags[i] = queue.size() <= 1;
        }
        return singleFlags;
    }

    public final void updateRenderer() {
        // Each slot's hashCode is shifted 32 bits for every later slot, so two slots fit one long.
        long hash = 0;
        for (final var track : tracks) {
            hash <<= 32;
            hash |= track != null ? track.hashCode() : 0;
        }
        // Returns early while containsTile finds a null among outputFormats, while the encoder
        // format is unknown, or while the tracks are unchanged.
        if (AppUtils.containsTile(outputFormats, null) || encoderOutputFormat == null || hash == lastTrackHash) {
            return;
        }
        lastTrackHash = hash;

        if (trackCount == 1) {
            if (renderer != null) {
                renderer.release();
            }

            // A single track whose format matches the encoder output
            final var outFmt = outputFormats[0];
            final var inFmt = encoderOutputFormat;
            // SilentRenderer is used only when the decoder output and encoder formats match. They
            // match when they are the same object, or when channel count, sample rate and channel
            // mask are equal. A key missing on either side leads to the AudioRenderer path.
            var copy = true;
            if (outFmt != inFmt) {
                final var optional = new String[]{MediaFormat.KEY_CHANNEL_COUNT, MediaFormat.KEY_SAMPLE_RATE};
                for (var key : optional) {
                    copy = copy && outFmt.containsKey(key) && inFmt.containsKey(key) && outFmt.getInteger(key) == inFmt.getInteger(key);
                }
                copy = copy && AudioFormatUtils.channelMask(outFmt) == AudioFormatUtils.channelMask(inFmt);
            }
            if (copy) {
                renderer = new SilentRenderer(encoder, getSingleFrameFlags());
                renderer.configure(null, outputFormats, encoderOutputFormat);
                return;
            }

            final var sourceTracks = getTrackNames();
            final var singles = getSingleFrameFlags();
            // Otherwise an AudioRenderer is built with the per-slot volumes and single-frame
            // flags.
            renderer = new AudioRenderer(encoder, volumes, singles);
            renderer.configure(null, outputFormats, encoderOutputFormat);
        } else {
            // With several slots the renderer is built once, and afterwards it only receives the
            // new formats and single-frame flags.
            if (renderer == null) {
                final var sourceTracks = getTrackNames();
                final var singles = getSingleFrameFlags();
                renderer = new AudioRenderer(encoder, volumes, singles);
                renderer.configure(null, outputFormats, encoderOutputFormat);
            } else {
                ((AudioRenderer) renderer).updateTracks(outputFormats, getSingleFrameFlags());
            }
        }
    }

    /**
     * Pulls ready encoder outputs without blocking until INFO_TRY_AGAIN_LATER or an unhandled
     * value. Codec-config and empty buffers are not written to the muxer, and end of stream sets 3
     * but keeps draining. A format change adds the muxer track, refreshes the renderer and returns
     * 1 at once.
     */
    public final int drainEncoder() throws CodecException {
        var rc = 2;

        while (true) {
            final var encoderBufferIndex = encoder.codec.dequeueOutputBuffer(encoder.bufferInfo, 0L);
            final var muxer = this.muxer;
            if (encoderBufferIndex >= 0) {
                var bb = new CodecBuffer(encoderBufferIndex, encoder.codec.getOutputBuffer(encoderBufferIndex), encoder.bufferInfo);
                if (bb == null || bb.data == null) {
                    throw new CodecException(CodecErrorCode.NO_FRAME_AVAILABLE);
                }

                if (bb.isEndOfStream()) {
                    Log.d(TAG, "a Encoder produced EoS, we are done");
                    rc = ST_TEOS;
                } else {
                    final var info = (MediaCodec.BufferInfo) bb.info;
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(muxerTrackIndex, (ByteBuffer) bb.data, info);
                    }
                }
                encoder.codec.releaseOutputBuffer(encoderBufferIndex, false);
            } else if (encoderBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                var newFormat = encoder.codec.getOutputFormat();
                encoderOutputFormat = newFormat;

                // The muxer track is added only when this slot has none yet, so a repeated format
                // change does not add it twice.
                if (muxer.addedTracks[muxerTrackIndex] == null) {
                    muxer.addTrack(newFormat, muxerTrackIndex);
                    muxerTrackIndex = muxerTrackIndex;
                }

                updateRenderer();

                Log.d(TAG, "Encoder output format received " + encoderOutputFormat);
                return 1;
            } else if (encoderBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else {
                Log.e(TAG, "Unhandled value " + encoderBufferIndex + " when receiving encoded output frame");
                break;
            }
        }
        return rc;
    }

}
