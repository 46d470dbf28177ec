/*
 * Transcodes a queue of video clips into one encoded track: each head clip is decoded, its frames
 * are drawn onto the encoder's input surface by FrameRenderer with per-time effects from the
 * VideoEditActivity, and encoded samples go to the muxer. start() must run first; it sets up the
 * encoder surface and the first clip's decoder. Each process() call then makes one non-blocking
 * pass over three stages: decoder input, decoder output and encoder output. When a clip's decoder
 * reports end of stream, the clip is polled and startNextClip() prepares the next one. Once the
 * queue empties, the encoder is told its input has ended.
 */
package app.sync;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import androidx.appcompat.widget.t3_2;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.filter.BitmapRender;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.daguerre.widget.VideoGLSurfaceView;

import render.FrameRenderer;
import buffer.CodecBuffer;
import app.export.ExportListener;
import encoding.EncodeSession;
import error.CodecErrorCode;
import error.CodecException;
import app.media.track.ExportOptions;
import app.media.track.Track;
import config.EncoderConfig;
import codecutil.CodecFactory;
import p7.VideoBackground;
import app.display.CacheEntry;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public final class VideoTranscodeStep extends BaseTranscoder {
    public final FrameRenderer frameRenderer;
    public final CGSize canvasSize;
    /**
     * Filled by startNextClip with width, height, rotation ordinal, and the high and low 32 bits
     * of the tag flags, then passed to the renderer on every frame.
     */
    public final int[] tagInfo = new int[5];
    /**
     * The head element is the clip being decoded; element() throws if the queue is empty, so it
     * must hold a clip while decoding is in progress.
     */
    public final Queue<SeekableTrack> pendingClips;

    private static final int DECODE_TRANSFER_STATE_RUNNING = 2;
    private static final int DECODE_TRANSFER_STATE_DONE = 3;
    /**
     * Both decode stages use RUNNING (2) and DONE (3); startNextClip sets the input state back to
     * RUNNING for each new clip.
     */
    public int decodeInputState = DECODE_TRANSFER_STATE_RUNNING;
    public int decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;

    private static final int ENCODE_TRANSFER_STATE_RUNNING = 2;
    /**
     * READY is set only on the call that receives the encoder's output format, and makes process()
     * return 1 for that call.
     */
    private static final int ENCODE_TRANSFER_STATE_READY = 1;
    private static final int ENCODE_TRANSFER_STATE_DONE = 3;
    public int encodeOutputState = ENCODE_TRANSFER_STATE_RUNNING;

    public VideoTranscodeStep(CGSize size, Queue<SeekableTrack>[] sinkQueues, ExportOptions muxer, int muxerTrack, MediaFormat targetFormat, ExportListener audioSink) {
        super(sinkQueues, muxer, muxerTrack, targetFormat, audioSink);

        this.canvasSize = size;
        // audioSink must be a VideoEditActivity or this cast throws; the same object later
        // supplies the view, crop size and effects.
        this.frameRenderer = new FrameRenderer((VideoEditActivity)audioSink);
        // Only the first sink queue is used as the clip source.
        this.pendingClips = sinkQueues[0];
    }

    @Override
    public final int process() throws CodecException {
        final EncodeSession encodeSession = encoder;
        // Returns -3 without touching any codec while the encoder is not started or the a flag on
        // codecs[0] is false.
        if (!encodeSession.started || !codecs[0].a) {
            Log.w("d", "encoder " + encodeSession.started + " decoder " + codecs[0].a);
            return -3;
        }

        final MediaCodec.BufferInfo outInfo = encodeSession.bufferInfo;

        if (decodeInputState != DECODE_TRANSFER_STATE_DONE) {
            SeekableTrack clip = pendingClips.element();
            Track source = clip.source;
            int sampleTrack = source.getTrackIndex();

            // Input is fed only when the track's current index matches the clip's track or is -1;
            // otherwise this pass skips feeding and a later call retries.
            if ((sampleTrack == clip.sourceTrack) || sampleTrack == -1) {

                // A zero timeout makes this non-blocking, so a busy decoder only leaves the state
                // RUNNING.
                int decodeNextBufferIndex = ((MediaCodec)codecs[0].c).dequeueInputBuffer(0);
                switch (decodeNextBufferIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    decodeInputState = DECODE_TRANSFER_STATE_RUNNING;
                    break;

                default:
                    if (decodeNextBufferIndex < 0) {
                        Log.e("d", "Unhandled value " + decodeNextBufferIndex + " when decoding an input frame");
                        decodeInputState = DECODE_TRANSFER_STATE_RUNNING;
                        break;
                    }
                    t3_2 decoder = codecs[0];
                    CodecBuffer buffer;
                    if (decodeNextBufferIndex >= 0) {
                        ByteBuffer inputBuffer = ((MediaCodec)decoder.c).getInputBuffer(decodeNextBufferIndex);
                        buffer = new CodecBuffer(decodeNextBufferIndex, inputBuffer, null);
                    }
                    else {
                        buffer = null;
                    }
                    if (buffer == null)
                        throw new CodecException(CodecErrorCode.NO_FRAME_AVAILABLE);

                    int size = source.readData((ByteBuffer) buffer.data);
                    long pts = source.getSampleTime();
                    int flags = source.getSampleFlags();
                    // An empty read or an end-of-stream sample ends this clip's input; DONE stops
                    // further feeding until startNextClip resets it.
                    if (size <= 0 || (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        buffer.markEndOfStream();
                        codecs[0].d(buffer);
                        decodeInputState = DECODE_TRANSFER_STATE_DONE;
                        Log.d("d", "EoS reached on the v stream 0_" + clip.trackIndex);
                    }
                    else if (pts >= selections[0].end) {
                        buffer.markEndOfStream();
                        codecs[0].d(buffer);
                        advanceToSyncFrame(0);
                        decodeInputState = DECODE_TRANSFER_STATE_DONE;
                        Log.d("d", "Selection end reached on the v stream 0_" + clip.trackIndex);
                    }
                    else {
                        ((MediaCodec.BufferInfo) buffer.info).set(0, size, pts, flags);
                        // Only a real sample advances the track, so the next pass reads the
                        // following sample.
                        codecs[0].d(buffer);
                        source.advance();
                        decodeInputState = DECODE_TRANSFER_STATE_RUNNING;
                    }
                    break;
                }
            }
            else
                decodeInputState = DECODE_TRANSFER_STATE_RUNNING;
        }

        if (decodeOutputState != DECODE_TRANSFER_STATE_DONE) {
            MediaCodec.BufferInfo localInfo;
            boolean isReady;

            t3_2 decoder = codecs[0];
            int decodeOutputIndex = ((MediaCodec)decoder.c).dequeueOutputBuffer((MediaCodec.BufferInfo) decoder.d, 0);
            switch (decodeOutputIndex) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;
                break;

            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat format = ((MediaCodec)codecs[0].c).getOutputFormat();
                Log.d("d", "0_" + pendingClips.element().trackIndex + " Decoder output format changed: " + format);
                decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;
                break;

            default:
                if (decodeOutputIndex < 0) {
                    Log.e("d", "Unhandled value " + decodeOutputIndex + " when receiving decoded input frame");
                    decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;
                    break;
                }
                t3_2 outputDecoder = codecs[0];
                CodecBuffer sample;
                if (decodeOutputIndex >= 0) {
                    ByteBuffer outputBuffer = ((MediaCodec)outputDecoder.c).getOutputBuffer(decodeOutputIndex);
                    sample = new CodecBuffer(decodeOutputIndex, outputBuffer, (MediaCodec.BufferInfo) outputDecoder.d);
                }
                else {
                    sample = null;
                }

                SeekableTrack clip = pendingClips.element();
                if ((sample == null))
                    throw new CodecException(CodecErrorCode.NO_FRAME_AVAILABLE);

                // The end-of-stream buffer is released without rendering, then the finished clip
                // is polled. An empty queue signals end of input to the encoder and finishes
                // decoding; otherwise the next clip's decoder is built and decoding continues.
                if (sample.isEndOfStream()) {
                    Log.d("d", "EoS on decoder v stream 0_" + pendingClips.element().trackIndex);

                    MediaCodec c = ((MediaCodec)codecs[0].c);
                    c.releaseOutputBuffer(decodeOutputIndex, false);

                    decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;

                    pendingClips.poll();
                    if (pendingClips.isEmpty()) {
                        encodeSession.codec.signalEndOfInputStream();
                        decodeOutputState = DECODE_TRANSFER_STATE_DONE;
                    }
                    else {
                        startNextClip();
                    }

                    break;
                }

                localInfo = (MediaCodec.BufferInfo) sample.info;
                // Frames before the selection start are released with render false, dropping
                // pre-roll decoded after seeking. For example, with start 2_000_000 µs a frame at
                // 1_966_000 µs is discarded.
                isReady = (localInfo.presentationTimeUs >= selections[0].start);

                ((MediaCodec)codecs[0].c).releaseOutputBuffer(decodeOutputIndex, isReady);

                if (!isReady) {
                    decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;
                }
                else {
                    // Long.MIN_VALUE marks that no frame of this clip has been rendered yet; the
                    // first rendered frame's time becomes the clip's zero point.
                    if (clip.timestampUs == Long.MIN_VALUE)
                        clip.timestampUs = localInfo.presentationTimeUs;

                    long order = offsetsUs[0] + localInfo.presentationTimeUs;
                    // Output time is the clip's timeline offset plus the time since its first
                    // rendered frame. For example, offset 4_000_000, first frame 2_000_000 and
                    // current frame 2_033_000 give 4_033_000 µs, so renderTimesNs gets
                    // 4_033_000_000 and effects are looked up at 4033 ms.
                    long offset = order - (clip.timestampUs);

                    renderTimesNs[0] = TimeUnit.MICROSECONDS.toNanos(offset);
                    long timeStampMs = TimeUnit.MICROSECONDS.toMillis(offset);
                    VideoEditActivity activity = (VideoEditActivity) audioSink;
                    CacheEntry frameEffects = activity.videoView.getEffectsAt(timeStampMs, false);
                    // A null effects entry here is tolerated; the render info set earlier stays in
                    // use for this frame.
                    if (frameEffects != null) {
                        VideoBackground videoBg = activity.videoView.getVideoBg();
                        VideoGLSurfaceView view = activity.videoView;
                        int[] renderInfo = view.buildRenderInfo(activity.cropSize, videoBg, view.getFilterIndex(),
                                activity.videoView.getFilterMix(), activity.exportTag.resultMatrix, frameEffects);
                        if (DaguerreApp.instance.nativeLoaded)
                            BitmapRender.updateVideoRenderInfo(activity.getAssets(), renderInfo, videoBg.d);
                    }
                    frameRenderer.render(thumbnails, pendingBuffers, renderTimesNs, tagInfo);
                    // Kept so startNextClip can place the next clip after the last rendered frame.
                    encodeSession.lastPtsUs = offset;
                }
                decodeOutputState = DECODE_TRANSFER_STATE_RUNNING;
                break;
            }
        }

        if (encodeOutputState != ENCODE_TRANSFER_STATE_DONE) {
            ByteBuffer b;
            MediaCodec c;
            // Drains at most one encoder output per call, without blocking.
            int encodeOutputIndex = encodeSession.codec.dequeueOutputBuffer(outInfo, 0);
            switch (encodeOutputIndex) {
            case MediaCodec.INFO_TRY_AGAIN_LATER: // TIMEOUT is actually fine (no complete frame so far)
                encodeOutputState = ENCODE_TRANSFER_STATE_RUNNING;
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                encodeOutputState = ENCODE_TRANSFER_STATE_RUNNING;
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                MediaFormat format = encodeSession.codec.getOutputFormat();
                // The muxer track is added only once, even if the format changes again.
                if (muxer.addedTracks[muxerTrackIndex] == null) {
                    muxer.addTrack(format, muxerTrackIndex);
                }
                encodeOutputState = ENCODE_TRANSFER_STATE_READY;
                Log.d("d", "Encoder output format received " + format);
                break;
            }
            default:
                if (encodeOutputIndex < 0) {
                    Log.e("d", "Unhandled value " + encodeOutputIndex + " when receiving encoded output frame");
                    encodeOutputState = ENCODE_TRANSFER_STATE_RUNNING;
                    break;
                }
                CodecBuffer buf;
                if (encodeOutputIndex >= 0) {
                    ByteBuffer outputBuffer = encodeSession.codec.getOutputBuffer(encodeOutputIndex);
                    buf = new CodecBuffer(encodeOutputIndex, outputBuffer, outInfo);
                }
                else {
                    buf = null;
                }

                if (buf == null || (b = (ByteBuffer) buf.data) == null)
                    throw new CodecException(CodecErrorCode.NO_FRAME_AVAILABLE);

                // The end-of-stream buffer is still released below; DONE stops draining in later
                // calls.
                if (buf.isEndOfStream()) {
                    encodeOutputState = ENCODE_TRANSFER_STATE_DONE;
                    Log.d("d", "v Encoder produced EoS, we are done");
                }
                else {
                    MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) buf.info;
                    // Empty buffers and codec-config buffers are not written as samples.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                        muxer.writeSampleData(muxerTrackIndex, b, info);
                    encodeOutputState = ENCODE_TRANSFER_STATE_RUNNING;
                }
                c = encodeSession.codec;
                c.releaseOutputBuffer(encodeOutputIndex, false);
                break;
            }


        }

        int result = encodeOutputState == ENCODE_TRANSFER_STATE_READY ? 1 : 2;

        // Returns 3 only once decoder input, decoder output and encoder output have all finished;
        // otherwise it returns 1 or 2 as chosen above.
        if (decodeInputState == DECODE_TRANSFER_STATE_DONE && decodeOutputState == DECODE_TRANSFER_STATE_DONE && encodeOutputState == ENCODE_TRANSFER_STATE_DONE) {
            return 3;
        }

        return result;
    }

    @Override
    public final void start() throws CodecException {
        final EncodeSession encodeSession = encoder;
        // The input surface is created after configure and before start, as MediaCodec requires
        // for surface input; the renderer gets it before the first decoder is built.
        encodeSession.configure(targetFormat);
        Surface surface;
        surface = encodeSession.codec.createInputSurface();

        frameRenderer.configure(surface, null, targetFormat);
        encodeSession.start();
        startNextClip();
    }

    @Override
    public final void release() {
        // Tears down the current decoder, if any, before the renderer and the encoder.
        if (codecs[0] != null) {
            codecs[0].g();
            codecs[0].e();
        }

        frameRenderer.release();

        final EncodeSession encodeSession = encoder;
        // The released flag keeps the encoder from being released twice.
        if (!encodeSession.released) {
            encodeSession.codec.release();
            encodeSession.released = true;
        }
    }

    /**
     * Replaces codecs[0] with a decoder for the head clip, seeks the clip to its selection start,
     * refreshes tag data and render info, and sets where the clip starts on the output timeline.
     */
    public final void startNextClip() throws CodecException {
        decodeInputState = DECODE_TRANSFER_STATE_RUNNING;
        if (codecs[0] != null) {
            codecs[0].g();
            codecs[0].e();
        }

        // Requires a non-empty queue; process() calls this only after checking that another clip
        // remains.
        SeekableTrack clip = pendingClips.element();
        Track source = clip.source;
        clip.seek(source.getSelection().start);
        selections[0] = source.getSelection();
        MediaFormat format = clip.source.getFormat(clip.sourceTrack);

        codecs[0] = new t3_2(1);

        Surface encoderName = null;
        EncoderConfig cfg = (EncoderConfig) frameRenderer.encoderConfig;
        // Decoded frames go to the renderer's surface when its config exists, otherwise no output
        // surface is given.
        if (cfg != null)
            encoderName = cfg.surface;

        codecs[0].c = CodecFactory.createCodec(format, encoderName, false,
                CodecErrorCode.DECODER_NOT_FOUND,
                CodecErrorCode.DECODER_FORMAT_NOT_FOUND,
                CodecErrorCode.DECODER_CONFIGURATION_ERROR);
        codecs[0].b = false;

        SourceTag tag = source.getTag();
        tagInfo[0] = (int)tag.size.width;
        tagInfo[1] = (int)tag.size.height;
        tagInfo[2] = tag.rotation.ordinal();
        tagInfo[3] = (int)(tag.flags >>> 32);
        tagInfo[4] = (int)tag.flags;

        thumbnails[0] = tag.thumbnail;

        // Start this clip right after the last encoded frame on the output timeline.
        long next = encoder.lastPtsUs;
        // Long.MIN_VALUE means nothing has been rendered yet, so the first clip starts at 0. Later
        // clips start at the last time plus baseOffsetUs, for example 4_966_000 + 33_000 =
        // 4_999_000 µs, giving a 4999 ms effects lookup.
        if (next == Long.MIN_VALUE)
            next = 0;
        else
            next += encoder.baseOffsetUs;
        long calculated = TimeUnit.MICROSECONDS.toMillis(next);

        VideoEditActivity context = (VideoEditActivity) audioSink;
        context.cropSize = canvasSize;
        context.exportTag = tag;
        CacheEntry clipEffects = context.videoView.getEffectsAt(calculated, true);
        // Unlike the per-frame lookup, a missing effects entry at a clip start is an error.
        if (clipEffects == null) {
            throw new IllegalStateException("effects cannot be null");
        }
        VideoBackground videoBg = context.videoView.getVideoBg();
        VideoGLSurfaceView view = context.videoView;
        int[] renderInfo = view.buildRenderInfo(canvasSize, videoBg, view.getFilterIndex(),
                context.videoView.getFilterMix(), tag.resultMatrix, clipEffects);
        if (DaguerreApp.instance.nativeLoaded)
            BitmapRender.updateVideoRenderInfo(context.getAssets(), renderInfo, videoBg.d);
        codecs[0].f();

        // Set last; process() adds this offset to every frame time of this clip.
        offsetsUs[0] = next;
    }
}
