/*
 * Builds the media stack in static state that the registered shadows read. install() clears that
 * state and lists the AVC and AAC encoders and decoders with their buffer behaviour; media(...)
 * and level(...) then describe files by uri, so they must be called after install(). Extractor
 * serves the samples of those files. An encoder's input surface takes a frame on each EGL swap, at
 * the time last set through EglExt. Muxer records tracks and sample times. Mixer replaces
 * AudioRenderer's native mixing with Java code that resamples, scales, sums and clips 16-bit PCM.
 */
package com.calvotor.inframe1;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.calvotor.style.daguerre.video.render.AudioRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the device's media stack as an export meets it. Files hold the tracks given with
 * media(...); the AVC and AAC codecs are listed; a decoder turns each AAC sample into 1024 stereo
 * PCM frames at the file's level(...); the AAC encoder records the levels of its input; an encoder's
 * input surface takes a frame at each EGL swap; the muxer records its tracks and sample times; Mixer
 * stands in for native-lib's audio mixer. Register the shadows with @Config(shadows = {...}).
 */
public final class DeviceMedia {
    /** uri -> tracks {format, sample duration in us, sample count, sample size} */
    static final Map<String, List<Object[]>> FILES = new HashMap<>();
    /** the muxer's tracks by mime, and each sample as {track, time in us} */
    public static final List<String> muxedTracks = new ArrayList<>();
    /**
     * Entries are {track index the muxer returned, time in us}, in the order they were written.
     */
    public static final List<long[]> muxedSamples = new ArrayList<>();
    /** uri -> the 16-bit level of every sample of its sound (silence where none is set) */
    static final Map<String, Integer> LEVELS = new HashMap<>();
    /** each sample value the AAC encoder was handed */
    public static final Set<Integer> encoderInput = new TreeSet<>();

    /**
     * Clears the five collections shown below, so files and levels set before this call are lost.
     */
    public static void install() {
        FILES.clear();
        muxedTracks.clear();
        muxedSamples.clear();
        LEVELS.clear();
        encoderInput.clear();
        // AVC capability with the high profile, and surface input as the only colour format, so an
        // encoder can be fed through createInputSurface.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        // Each pass adds one AVC and one AAC codec, first as encoders and then as decoders, which
        // makes four named codecs in all.
        for (boolean encoder : new boolean[] {true, false}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName(encoder ? "device.avc.encoder" : "device.avc.decoder").setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                            .setIsEncoder(encoder).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {high})
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                    .build());
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName(encoder ? "device.aac.encoder" : "device.aac.decoder").setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                            .setIsEncoder(encoder).build())
                    .build());
        }
        // decoded AAC: 1024 frames of 16-bit stereo per sample, at the level the sample holds; encoded AAC: a small frame
        ShadowMediaCodec.addDecoder("device.aac.decoder", new ShadowMediaCodec.CodecConfig(1024, 4096, (in, out) -> {
            // The read is absolute at in.position(), so the input never moves: its first 16-bit
            // value is written 2048 times, giving 1024 stereo frames, or 4096 bytes, which is the
            // output size. An input with fewer than 2 bytes left writes nothing.
            for (int i = 0; in.remaining() >= 2 && i < 2048; i++) {
                out.order(ByteOrder.LITTLE_ENDIAN).putShort(in.order(ByteOrder.LITTLE_ENDIAN).getShort(in.position()));
            }
        }));
        // Absolute reads record each 16-bit input value in the set, so repeated values appear
        // once; because the input position does not move, remaining() below still counts the whole
        // input.
        ShadowMediaCodec.addEncoder("device.aac.encoder", new ShadowMediaCodec.CodecConfig(8192, 1024, (in, out) -> {
            for (int i = in.position(); i + 1 < in.limit(); i += 2) {
                encoderInput.add((int) in.order(ByteOrder.LITTLE_ENDIAN).getShort(i));
            }
            // Any input gives a 16-byte output; an empty input, such as the end-of-stream buffer,
            // gives an empty one.
            out.put(new byte[in.remaining() > 0 ? 16 : 0]);
        }));
    }

    /** The file at uri holds a video track of fps frames a second and, with sound, an AAC track. */
    public static void media(Uri uri, long durationMs, int fps, boolean video, boolean sound) {
        // Each track is {format, sample duration in us, sample count, sample size in bytes}; a
        // call for a uri replaces any earlier entry for it.
        List<Object[]> tracks = new ArrayList<>();
        if (video) {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            // Integer arithmetic: 2000 ms at 30 fps gives 33333 us per sample and 60 samples. An
            // fps of 0 throws ArithmeticException.
            tracks.add(new Object[] {format, 1000000L / fps, (int) (durationMs * fps / 1000), 64});
        }
        if (sound) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
            // Each AAC sample covers 1024 frames at 44100 Hz: 23219 us, and 2000 ms gives 88200000
            // / 1024000 = 86 samples of 256 bytes.
            tracks.add(new Object[] {format, 1024 * 1000000L / 44100, (int) (durationMs * 44100 / 1024000), 256});
        }
        FILES.put(uri.toString(), tracks);
    }

    /** The sound of the file at uri decodes to this 16-bit level on every sample. */
    public static void level(Uri uri, int level) {
        // Files that never get a level read as 0 through getOrDefault in the extractor.
        LEVELS.put(uri.toString(), level);
    }

    /**
     * Per instance it keeps the uri's tracks and level, the selected track (-1 until selectTrack)
     * and the index of the current sample within that track.
     */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        List<Object[]> tracks;
        int level;
        int selected = -1;
        int position;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            // the device opens the file first, then finds its tracks
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
            fd.close();
            tracks = FILES.get(uri.toString());
            level = LEVELS.getOrDefault(uri.toString(), 0);
            // A uri that opens but was never given to media(...) fails the same way a device
            // extractor does.
            if (tracks == null) {
                throw new IOException("Failed to instantiate extractor.");
            }
        }

        @Implementation
        protected int getTrackCount() {
            return tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // The MediaFormat copy constructor is used, so a caller that changes the format does
            // not change FILES.
            return new MediaFormat((MediaFormat) tracks.get(index)[0]);
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }

        boolean atEnd() {
            // With no track selected, or past the sample count, every read call below reports the
            // end.
            return selected < 0 || position >= (Integer) tracks.get(selected)[2];
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Seeks round down to a sample start: 100000 us at 33333 us per sample lands on sample
            // 3, at 99999 us. The mode is ignored.
            position = (int) (timeUs / (Long) tracks.get(selected)[1]);
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return atEnd() ? -1 : selected;
        }

        @Implementation
        protected long getSampleTime() {
            // The time is the sample index times its duration, and -1 at the end, as
            // MediaExtractor returns.
            return atEnd() ? -1 : position * (Long) tracks.get(selected)[1];
        }

        @Implementation
        protected int getSampleFlags() {
            return atEnd() ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (atEnd()) {
                return -1;
            }
            // Every sample is filled with the level as little-endian 16-bit pairs: level 0x1234
            // writes 34 12 repeated, and bits above 16 are dropped.
            int size = (Integer) tracks.get(selected)[3];
            buffer.position(offset);
            for (int i = 0; i < size; i += 2) {
                buffer.put((byte) level).put((byte) (level >> 8));
            }
            // The buffer's position ends at offset plus size, and the size is returned as
            // MediaExtractor does.
            return size;
        }

        @Implementation
        protected boolean advance() {
            // Moves on even past the end, and returns false once no sample is left.
            position++;
            return !atEnd();
        }

        @Implementation
        protected void release() {
        }
    }

    /**
     * The first map links each encoder input surface to its codec. The second maps each EGL
     * surface handle to {window, last presentation time in ns}.
     */
    static final Map<Surface, MediaCodec> INPUT_SURFACES = new HashMap<>();
    static final Map<Long, Object[]> WINDOWS = new HashMap<>();

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        MediaCodec codec;
        long lastTimeUs;

        @Implementation
        protected Surface createInputSurface() {
            // A surface over a fresh SurfaceTexture serves only as the key that eglSwapBuffers
            // looks up.
            Surface surface = new Surface(new SurfaceTexture(0));
            INPUT_SURFACES.put(surface, codec);
            return surface;
        }

        /**
         * The end of stream is an empty input queued at the last frame's time, so it never carries
         * a time before the final frame.
         */
        @Implementation
        protected void signalEndOfInputStream() {
            int index = codec.dequeueInputBuffer(0);
            codec.queueInputBuffer(index, 0, 0, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /** a frame drawn to the input surface */
        void frame(long timeUs) {
            lastTimeUs = timeUs;
            int index = codec.dequeueInputBuffer(0);
            codec.getInputBuffer(index).put(new byte[32]);
            codec.queueInputBuffer(index, 0, 32, timeUs, 0);
        }
    }

    @Implements(android.opengl.EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            // Handles start at 100 and grow by one per window, which stays unique while WINDOWS
            // entries are only added.
            long handle = WINDOWS.size() + 100;
            WINDOWS.put(handle, new Object[] {window, 0L});
            // EGLSurface has no public constructor, so its constructor that takes a long handle is
            // called through reflection.
            return ReflectionHelpers.callConstructor(EGLSurface.class, ReflectionHelpers.ClassParameter.from(long.class, handle));
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            // Only a swap on a window that is an encoder input surface feeds a frame; unknown
            // handles and other windows just return true.
            Object[] window = WINDOWS.get(surface.getNativeHandle());
            MediaCodec codec = window == null ? null : INPUT_SURFACES.get(window[0]);
            if (codec != null) {
                ((Codec) org.robolectric.shadow.api.Shadow.extract(codec)).frame((Long) window[1] / 1000);
            }
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            Object[] window = WINDOWS.get(surface.getNativeHandle());
            if (window != null) {
                // The time is kept for the window's next swap, so it must be set before
                // eglSwapBuffers to stamp that frame.
                window[1] = timeNs;
            }
            return true;
        }
    }

    @Implements(android.media.MediaMuxer.class)
    public static class Muxer extends ShadowMediaMuxer {
        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            for (int i = 0; i < keys.length; i++) {
                if (MediaFormat.KEY_MIME.equals(keys[i])) {
                    // Only the mime is recorded, in the order the tracks are added.
                    muxedTracks.add((String) values[i]);
                }
            }
            // The base shadow still does the work, so the muxer returns a valid track index.
            return ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
        }

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
            muxedSamples.add(new long[] {track, timeUs});
            // Each sample is recorded and then written through the base shadow as well.
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buffer, offset, size, timeUs, flags);
        }
    }

    /**
     * Stands in for native-lib's audio mixer behind AudioRenderer's five native calls. Each track's
     * 16-bit PCM is read at its own rate (nearest sample) and channels (mono to both), scaled by its
     * volume out of 32767; the tracks are summed, clipped to 16 bits and handed out in the output's
     * channels and rate. A track that has ended adds silence.
     */
    @Implements(AudioRenderer.class)
    public static class Mixer {
        /**
         * Five ints per track: index 0 is the channel mask, 2 the rate and 4 the volume; outConfig
         * uses the mask at 0 and the rate at 2.
         */
        int[] config;
        int outChannels;
        int outRate;
        /** per track: input frames read, and the next output frame it gives */
        long[] read;
        long[] next;
        boolean[] ended;
        List<ArrayDeque<int[]>> ready;
        final ArrayDeque<int[]> mixed = new ArrayDeque<>();
        long handedOut;

        @Implementation
        protected long setupProcessContext(int[] config, int[] outConfig, int[] trackVolume) {
            // Two tracks at most: a config of length 10 gives 2 tracks, and one of length 5 gives
            // 1.
            int tracks = Math.min(2, config.length / 5);
            outChannels = Integer.bitCount(outConfig[0]);
            outRate = outConfig[2];
            ended = new boolean[tracks];
            ready = new ArrayList<>();
            for (int i = 0; i < tracks; i++) {
                ready.add(new ArrayDeque<>());
            }
            // Setup goes through reconfigureContext to zero the counters, and 1 is the context
            // handle it returns.
            reconfigureContext(1, config);
            return 1;
        }

        @Implementation
        protected long reconfigureContext(long context, int[] config) {
            this.config = config;
            // Only the read and next counters restart; queued frames and end flags are kept.
            read = new long[ended.length];
            next = new long[ended.length];
            return context;
        }

        @Implementation
        protected long renderFrames(long context, byte[] input1, byte[] input2, int[] flags, long[] timeStamps,
                                    byte[] output, long[] state) {
            for (int i = 0; i < ended.length; i++) {
                byte[] input = i == 0 ? input1 : input2;
                ShortBuffer pcm = input == null ? null : ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                int channels = Integer.bitCount(config[5 * i]);
                long rate = config[5 * i + 2];
                // The upper 16 bits of the flags give the byte count: 4096 bytes of stereo make
                // 4096 / 4 = 1024 frames.
                long frames = input == null ? 0 : (flags[i] >>> 16) / (2 * channels);
                // Output frame n takes input frame n * rate / outRate while that frame lies within
                // the input read so far. With 1024 frames at 44100 Hz into 48000 Hz, frames 0 to
                // 1114 are made, because 1115 maps to input frame 1024.
                for (; next[i] * rate / outRate < read[i] + frames; next[i]++) {
                    // The index is relative to this buffer, since earlier output frames were
                    // already taken from earlier buffers. With no input, frames is 0 and the loop
                    // does not run, so a null pcm is never read.
                    int at = (int) (next[i] * rate / outRate - read[i]) * channels;
                    int[] frame = new int[outChannels];
                    for (int c = 0; c < outChannels; c++) {
                        // A mono input fills every output channel from its one channel. The volume
                        // scales the sample: 1000 at a volume of 16384 becomes 500.
                        frame[c] = pcm.get(at + Math.min(c, channels - 1)) * config[5 * i + 4] / 32767;
                    }
                    ready.get(i).add(frame);
                }
                read[i] += frames;
                // Bit 0 of a track's flags marks that track as ended.
                ended[i] = (flags[i] & 1) != 0;
            }
            // mix as far as every track that goes on has sound, and all that is left once all have ended
            int count = Integer.MAX_VALUE;
            int left = 0;
            for (int i = 0; i < ended.length; i++) {
                left = Math.max(left, ready.get(i).size());
                count = ended[i] ? count : Math.min(count, ready.get(i).size());
            }
            // If track 0 has 1115 frames ready and ended track 1 has 200, then 1115 frames are
            // mixed; track 1 gives silence after its 200. Once all tracks have ended, the largest
            // queue is drained.
            for (int n = count == Integer.MAX_VALUE ? left : count; n > 0; n--) {
                int[] sum = new int[outChannels];
                for (ArrayDeque<int[]> track : ready) {
                    int[] frame = track.poll();
                    // A track with nothing left polls null and adds nothing to the sum, which is
                    // silence.
                    for (int c = 0; frame != null && c < outChannels; c++) {
                        sum[c] += frame[c];
                    }
                }
                mixed.add(sum);
            }
            return retrieveData(context, output, state);
        }

        @Implementation
        protected long retrieveData(long context, byte[] output, long[] state) {
            ByteBuffer out = ByteBuffer.wrap(output).order(ByteOrder.LITTLE_ENDIAN);
            // state[0] is the time in ns of the first frame handed out in this call: 48000 frames
            // already out at 48000 Hz gives 1e9.
            state[0] = handedOut * 1000000000L / outRate;
            // Only whole frames that fit are written; the rest stays in mixed for the next call.
            while (out.remaining() >= 2 * outChannels && !mixed.isEmpty()) {
                for (int sample : mixed.poll()) {
                    // Sums are clipped to 16 bits: 40000 is written as 32767.
                    out.putShort((short) Math.max(-32768, Math.min(32767, sample)));
                }
                handedOut++;
            }
            boolean allEnded = true;
            for (int i = 0; i < ended.length; i++) {
                allEnded &= ended[i] && ready.get(i).isEmpty();
            }
            // state[1] is 1 only when every track has ended and nothing is queued; state[2] is 1
            // while mixed frames still wait.
            state[1] = allEnded && mixed.isEmpty() ? 1 : 0;
            state[2] = mixed.isEmpty() ? 0 : 1;
            // Returns the number of bytes written to output.
            return out.position();
        }

        @Implementation
        protected void releaseProcessContext(long context) {
            // Drops the track queues and mixed frames; setupProcessContext has to run again before
            // renderFrames is called.
            ready = null;
            mixed.clear();
        }
    }
}
