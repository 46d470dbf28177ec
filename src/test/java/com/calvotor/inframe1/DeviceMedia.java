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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * PCM frames; an encoder's input surface takes a frame at each EGL swap; the muxer records its
 * tracks and sample times. Register the shadows with @Config(shadows = {...}).
 */
public final class DeviceMedia {
    /** uri -> tracks {format, sample duration in us, sample count, sample size} */
    static final Map<String, List<Object[]>> FILES = new HashMap<>();
    /** the muxer's tracks by mime, and each sample as {track, time in us} */
    public static final List<String> muxedTracks = new ArrayList<>();
    public static final List<long[]> muxedSamples = new ArrayList<>();

    public static void install() {
        FILES.clear();
        muxedTracks.clear();
        muxedSamples.clear();
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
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
        // decoded AAC: 1024 frames of 16-bit stereo silence per sample; encoded AAC: a small frame
        ShadowMediaCodec.addDecoder("device.aac.decoder", new ShadowMediaCodec.CodecConfig(1024, 4096,
                (in, out) -> out.put(new byte[4096])));
        ShadowMediaCodec.addEncoder("device.aac.encoder", new ShadowMediaCodec.CodecConfig(8192, 1024,
                (in, out) -> out.put(new byte[in.remaining() > 0 ? 16 : 0])));
    }

    /** The file at uri holds a video track of fps frames a second and, with sound, an AAC track. */
    public static void media(Uri uri, long durationMs, int fps, boolean video, boolean sound) {
        List<Object[]> tracks = new ArrayList<>();
        if (video) {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            tracks.add(new Object[] {format, 1000000L / fps, (int) (durationMs * fps / 1000), 64});
        }
        if (sound) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
            tracks.add(new Object[] {format, 1024 * 1000000L / 44100, (int) (durationMs * 44100 / 1024000), 256});
        }
        FILES.put(uri.toString(), tracks);
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        List<Object[]> tracks;
        int selected = -1;
        int position;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            // the device opens the file first, then finds its tracks
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
            fd.close();
            tracks = FILES.get(uri.toString());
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
            return new MediaFormat((MediaFormat) tracks.get(index)[0]);
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }

        boolean atEnd() {
            return selected < 0 || position >= (Integer) tracks.get(selected)[2];
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            position = (int) (timeUs / (Long) tracks.get(selected)[1]);
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return atEnd() ? -1 : selected;
        }

        @Implementation
        protected long getSampleTime() {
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
            int size = (Integer) tracks.get(selected)[3];
            buffer.position(offset);
            buffer.put(new byte[size]);
            return size;
        }

        @Implementation
        protected boolean advance() {
            position++;
            return !atEnd();
        }

        @Implementation
        protected void release() {
        }
    }

    static final Map<Surface, MediaCodec> INPUT_SURFACES = new HashMap<>();
    static final Map<Long, Object[]> WINDOWS = new HashMap<>();

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        MediaCodec codec;
        long lastTimeUs;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            INPUT_SURFACES.put(surface, codec);
            return surface;
        }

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
            long handle = WINDOWS.size() + 100;
            WINDOWS.put(handle, new Object[] {window, 0L});
            return ReflectionHelpers.callConstructor(EGLSurface.class, ReflectionHelpers.ClassParameter.from(long.class, handle));
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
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
                    muxedTracks.add((String) values[i]);
                }
            }
            return ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
        }

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
            muxedSamples.add(new long[] {track, timeUs});
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buffer, offset, size, timeUs, flags);
        }
    }
}
