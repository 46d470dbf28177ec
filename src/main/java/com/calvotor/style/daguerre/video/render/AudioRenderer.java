/*
 * Mixes decoded PCM frames from several audio tracks through a native processing context and feeds
 * the mixed result into the encoder of an EncodeSession. configure must run first: it sizes the
 * per-track arrays, builds the native input and output configs and creates the context. Each
 * renderFrames call copies every track's frame into its own buffer, packs per-track size and
 * end-of-stream flags, mixes, then drains any further output. Once every track has hit end of
 * stream, it keeps flushing until the native side reports the end. updateTracks reconfigures the
 * context mid-stream and release frees it.
 */
package com.calvotor.style.daguerre.video.render;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import buffer.CodecBuffer;
import encoding.EncodeSession;

import rendering.Renderer;

import codecutil.AudioFormatUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AudioRenderer implements Renderer {
    // JNI Functions
    private native long setupProcessContext(int[] config, int[] outpConfig, int[] trackVolume);
    private native long reconfigureContext(long ctx, int[] trackVolume);
    /**
     * Its return value is used as the number of bytes written to outputBuffer, and output receives
     * the state read back through renderState.
     */
    private native long renderFrames(long ctx,
                                     byte[] inputBuffer1,
                                     byte[] inputBuffer2,
                                     int[] flags,
                                     long[] timeStamps,
                                     byte[] outputBuffer,
                                     long[] output);
    private native long retrieveData(long ctx, byte[] outputBuffer, long[] output);
    private native void releaseProcessContext(long ctx);

    /**
     * Handle of the native context returned by setupProcessContext; zero after release.
     */
    public long renderContext;

    /**
     * Per track, set once an enabled track delivers an end-of-stream frame and never cleared.
     */
    public boolean[] eosReached;
    public byte[][] mixBuffers;
    public int[] frameFlags;
    /**
     * Three slots filled by native calls. Slot 0 is passed on as the output timestamp in
     * nanoseconds, a nonzero slot 1 means the mix has ended, and a nonzero slot 2 means
     * retrieveData holds more output.
     */
    public long[] renderState;

    public byte[] mixOutput;

    /**
     * Per-call inputs: the track's mix buffer when it had a frame, null otherwise.
     */
    public byte[][] outputBuffers;

    public MediaFormat[] trackFormats;
    public int[] bytesPerFrame;

    public final EncodeSession sink;
    public final float[] volumes;
    /**
     * Stored by reference, so updateTracks writes through to the caller's array.
     */
    public final boolean[] trackEnabled;

    public AudioRenderer(EncodeSession sink, float[] volumes, boolean[] trackEnabled) {
        this.sink = sink;
        this.volumes = volumes;
        this.trackEnabled = trackEnabled;
    }

    @Override
    public final void configure(Surface surface, MediaFormat[] formats, MediaFormat desiredOutputFormat) {
        if (desiredOutputFormat == null || formats == null) {
            throw new IllegalArgumentException("formats cannot be null");
        }

        outputBuffers = new byte[formats.length][];
        mixBuffers =  new byte[formats.length][];
        frameFlags = new int[formats.length];
        eosReached = new boolean[formats.length];
        bytesPerFrame = new int[formats.length];
        renderState = new long[3];
        trackFormats = Arrays.copyOf(formats, formats.length);

        int outChns = AudioFormatUtils.channelMask(desiredOutputFormat) >> 2;
        int outBps = AudioFormatUtils.sampleFormat(desiredOutputFormat);
        int outChannelCount = desiredOutputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int outSampleRate = desiredOutputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The output block is fixed at 1024 samples, and mixOutput below is sized for exactly one
        // block.
        int outputSamples = 1024;
        int centralChnVol = 0;

        // configure output format
        int[] outputConfig = {outChns, outBps, outSampleRate, outputSamples, centralChnVol};

        // configure inputs
        int[] inputConfig = buildNativeConfig(formats);

        // mix tracks together
        int[] mixOutConf = outputConfig.clone();
        // When mixing several tracks, the native mixer is given sample format 3 rather than the
        // desired one, while mixOutput is still sized from outBps.
        if(formats.length > 1) {
            mixOutConf[1] = 3;
        }
        // allocate mix buffer
        mixOutput = new byte[outputSamples * outChannelCount * AudioFormatUtils.bytesPerSample(outBps)];

        int[] trackVolumes = new int[formats.length];
        for (int i = 0; i < formats.length; ++i) {
            // Volumes map 0.0–1.0 onto 0–32767, e.g. 0.5 becomes round(16383.5) = 16384; volumes
            // must have at least formats.length entries.
            trackVolumes[i] = Math.round(32767f * volumes[i]);
        }
        renderContext = setupProcessContext(inputConfig, mixOutConf, trackVolumes);
    }

    /**
     * Packs five ints per track (channel layout, sample format, sample rate, frame count for 1024
     * samples, volume), so track i occupies indices 5i to 5i+4. It also refreshes bytesPerFrame,
     * so that array must already exist, which configure ensures by allocating it first.
     */
    public final int[] buildNativeConfig(MediaFormat[] formats) {
        int[] inputConfig = new int[5 * formats.length];
        for (int i = 0; i < formats.length; ++i) {
            MediaFormat fmt = formats[i];
            int inLayout = AudioFormatUtils.channelMask(fmt) >> 2;
            int inBps = AudioFormatUtils.sampleFormat(fmt);
            int inSampleRate = fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int inSamples = 1024;
            inputConfig[5 * i] = inLayout;
            inputConfig[5 * i + 1] = inBps;
            inputConfig[5 * i + 2] = inSampleRate;
            inputConfig[5 * i + 3] = AudioFormatUtils.frameCount(fmt, inSamples);
            inputConfig[5 * i + 4] = Math.round(32767f * volumes[i]); // channel volume in the internal data type

            // Bytes per interleaved frame are channels × bytes per sample; this sizes the track's
            // mix buffer on its first frame.
            bytesPerFrame[i] = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT) *
                    AudioFormatUtils.bytesPerSample(AudioFormatUtils.sampleFormat(fmt));
        }
        return inputConfig;
    }

    @Override
    public final void renderFrames(Bitmap[] thumbnails, CodecBuffer[] frames, long[] timeStamps, int[] status) {
        for (int i = 0; i < frames.length; ++i) {
            CodecBuffer frame = frames[i];
            long time = timeStamps[i];
            StringBuilder strResult = new StringBuilder(128);
            strResult.append("frame_").append(i).append(' ').append(time / 1000);
            if(frame == null) {
                strResult.append(" null");
            } else {
                strResult.append(" size:").append(frame.info.size).append(" size1:").append(frame.data.limit())
                        .append(" eos:").append(frame.isEndOfStream());
            }
            Log.d("AudioRenderer", strResult.toString());

            // Flags pack the size in bits 16 and up, this frame's end flag in bit 1 and the
            // track's reached flag in bit 0. A 4096-byte end frame gives (4096 << 16) | 2 | 1 =
            // 268435459, and a null frame keeps size and eos at zero.
            int frameSize = 0, eos = 0;
            if (frame != null) {
                // The buffer's limit must equal the reported size, because exactly info.size bytes
                // are copied below.
                if (frame.info.size != frame.data.limit()) {
                    throw new IllegalStateException("frame size:" + frame.info.size + " buffer size:" + frame.data.limit() + " not equal");
                }
                frameSize = frame.info.size;
                eos = frame.isEndOfStream() ? 1 : 0;
                if (trackEnabled[i]) {
                    // Only enabled tracks record end of stream, so the trailing flush below runs
                    // only after every track has ended while enabled.
                    if (eos != 0 && !eosReached[i]) { // avoid eof happens multiple times
                        eosReached[i] = true;
                    } else if (eos != 0) {
                        Log.e("AudioRenderer", "EOF multiple times");
                    }
                }

                // The buffer is sized from the track's first frame and then reused. A later,
                // larger frame throws, while updateTracks clears the buffer on a format change so
                // it is sized again.
                if (mixBuffers[i] == null) {
                    int channelBytesPerFrame = bytesPerFrame[i];
                    int nextFrames = AudioFormatUtils.frameCount(trackFormats[i], frameSize/channelBytesPerFrame);
                    int buffer_size = nextFrames * channelBytesPerFrame;
                    Log.i("AudioRenderer", "new a buffer " + i + " size:" + buffer_size);
                    mixBuffers[i] = new byte[buffer_size];
                } else if (mixBuffers[i].length < frameSize) {
                    throw new IllegalStateException("buffer size changed prev:" + mixBuffers[i].length + " curr:" + frameSize);
                }

                ByteBuffer byteBuffer = frame.data;
                // Copies frameSize bytes and advances the frame buffer's position.
                byteBuffer.get(mixBuffers[i], 0, frameSize);
                outputBuffers[i] = mixBuffers[i];
            } else {
                outputBuffers[i] = null;
            }

            // flags are passed to native: size, eos of this frame, eos reached on the track
            frameFlags[i] = (frameSize << 16) | (eos << 1) | (eosReached[i] ? 0x01 : 0x00);
        }

        // Clears the state slots so values from the previous call are not read back.
        Arrays.fill(renderState, 0);

        // Only the first two tracks' data reach the mixer here; with a single track the second
        // input is null.
        long written = renderFrames(renderContext,
                outputBuffers[0],
                outputBuffers.length > 1 ? outputBuffers[1] : null,
                frameFlags,
                timeStamps,
                mixOutput,
                renderState);

        // Output goes to the encoder when bytes were produced or when the mix has ended, so an
        // empty final call can still finish the encoder.
        if (written > 0 || isEndOfStream()) {
            feedEncoder(mixOutput, (int)written, renderState[0], isEndOfStream());
        }

        // Keeps pulling buffered mixer output until the native side clears slot 2.
        while (renderState[2] != 0) {
            Arrays.fill(renderState, 0);
            written = retrieveData(renderContext, mixOutput, renderState);
            feedEncoder(mixOutput, (int) written, renderState[0], isEndOfStream());
        }

        // fill audio to the end after all tracks reach EOS
        while (true) {
            boolean eosAllReached = true;
            for (boolean b : eosReached) {
                if (!b) {
                    eosAllReached = false;
                    break;
                }
            }
            // After every track has ended, calls the mixer with no data, flags of 1 and timestamps
            // of -1 until it reports the end. This overwrites the contents of the caller's
            // timeStamps array.
            if (eosAllReached && !isEndOfStream()) {
                Arrays.fill(renderState, 0);
                Arrays.fill(frameFlags, 1);
                Arrays.fill(timeStamps, -1);
                written = renderFrames(renderContext, null, null, frameFlags, timeStamps, mixOutput, renderState);
                if (written > 0 || isEndOfStream()) {
                    feedEncoder(mixOutput, (int)written, renderState[0], isEndOfStream());
                }
            } else {
                break;
            }
        }
    }

    /**
     * Splits the written bytes of mixOutput across as many encoder input buffers as needed, all
     * stamped with the same timestamp converted from nanoseconds to microseconds. Then, if every
     * track is enabled and secondCall is true, it queues one empty end-of-stream buffer.
     */
    public final void feedEncoder(byte[] mixOutput, int written, long timeNs, boolean secondCall) {
        int mixOffset = 0;
        boolean mixHasData = written > 0;
        long pts = timeNs;

        Log.d("AudioRenderer", "audio frame mix len:" + written + " time:" + pts/1000 + " end:" + secondCall);

        while (mixHasData) {
            CodecBuffer avFrame = null;

            EncodeSession __this = (EncodeSession) sink;
            // A zero timeout returns at once. When no buffer is free, the loop polls again without
            // advancing, so it exits only after all bytes are queued.
            int inputBufferIndex = __this.codec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = __this.codec.getInputBuffer(inputBufferIndex);

                    avFrame = new CodecBuffer(inputBufferIndex, inputBuffer, null);
                }

                if (avFrame == null) {
                    Log.e("AudioRenderer", "No input frame returned by an encoder, dropping a frame");
                    return;
                }

                ByteBuffer frameAudio = avFrame.data;
                // Example: 4096 bytes into 3000-byte input buffers queue 3000 and then 1096, both
                // with the same pts.
                int fillSize = Math.min(frameAudio.remaining(), written - mixOffset);
                frameAudio.put(mixOutput, mixOffset, fillSize);
                mixOffset += fillSize;

                // Set frame time and send it
                avFrame.info.set(
                        0,
                        fillSize,
                        TimeUnit.NANOSECONDS.toMicros(pts),
                        0
                );

                __this.queueInputFrame(avFrame);
                mixHasData = mixOffset < written;
            } else if (inputBufferIndex == -1) {
                Log.e("AudioRenderer", "Encoder input frame timeout, dropping a frame");
            } else {
                Log.e("AudioRenderer", "Unhandled value " + inputBufferIndex + " when receiving decoded input frame");
            }

        } // mix frame
        boolean sharedEos = true;
        for (boolean b2 : trackEnabled) {
            if (!b2) {
                sharedEos = false;
                break;
            }
        }
        if (sharedEos && secondCall) {
            // finish encoder
            while (true) {
                CodecBuffer avFrame = null;

                EncodeSession __this = (EncodeSession) sink;
                // Waits up to 1000 µs for a buffer, and queues the one obtained with the EOS
                // flag.
                int inputBufferIndex = __this.codec.dequeueInputBuffer(1000);
                if (inputBufferIndex >= 0) {
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = __this.codec.getInputBuffer(inputBufferIndex);

                        avFrame = new CodecBuffer(inputBufferIndex, inputBuffer, null);
                    }

                    if (avFrame == null) {
                        Log.e("AudioRenderer", "No input frame returned by an encoder, dropping a frame");
                        return;
                    }
                    avFrame.markEndOfStream();
                    __this.queueInputFrame(avFrame);
                    return;
                } else {
                    // If no buffer frees up within the wait, no end-of-stream buffer is queued in
                    // this call.
                    return;
                }
            }
        }
    }


    /**
     * Reads slot 1 of the native state; valid only after configure has allocated renderState.
     */
    public final boolean isEndOfStream() {
        return renderState[1] != 0;
    }

    /**
     * Both arrays must match the track count. Formats are compared by reference, and a changed one
     * drops that track's mix buffer so its next frame sizes a new one. The rebuilt per-track
     * config is then handed to the native context.
     */
    public final void updateTracks(MediaFormat[] formats, boolean[] tracksOn) {
        if (trackEnabled.length != tracksOn.length) {
            throw new IllegalArgumentException("audio track count not match prev:" + trackEnabled.length + " curr:" + tracksOn.length);
        }
        for (int i = 0; i < trackFormats.length; i++) {
            trackEnabled[i] = tracksOn[i];
            if (trackFormats[i] != formats[i]) {
                // track format changed
                mixBuffers[i] = null;
                trackFormats[i] = formats[i];
            }
        }

        int[] inputConfig = buildNativeConfig(formats);
        reconfigureContext(renderContext, inputConfig);
    }

    @Override
    public final void release() {
        // The handle is zeroed once the native context is freed, so the freed handle is not passed
        // on again.
        releaseProcessContext(renderContext);
        renderContext = 0;
    }
}
