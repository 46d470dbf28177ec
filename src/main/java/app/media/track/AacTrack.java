/*
 * Serves one fixed silent AAC frame over and over as a Track until durationUs is reached. A frame
 * counter is its only changing state: seekTo sets it and advance increments it. The sample time,
 * the end check and the flags are all derived from the counter times the frame length.
 */
package app.media.track;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.calvotor.daguerre.model.SourceTag;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Silent mono AAC frames (track 1) for a clip that has no sound of its own.
 */
public final class AacTrack implements Track {
    public static final byte[] silentFrame = {0x01, 0x40, 0x20, 0x07};
    public static final int[] sampleRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public final int sampleRate;
    public final long durationUs;
    public final SourceTag tag;
    public final TimeRange range;
    public final long frameUs;
    public long frame;

    public AacTrack(int sampleRate, long durationUs, SourceTag tag, TimeRange range) {
        this.sampleRate = sampleRate;
        this.durationUs = durationUs;
        this.tag = tag;
        this.range = range;
        // This is the time of 1024 samples at the rate, truncated: at 44100 Hz, 1024000000 / 44100
        // gives 23219 µs.
        frameUs = TimeUnit.SECONDS.toMicros(1024L) / sampleRate;
    }

    @Override
    public final void selectTrack(int index) {
    }

    @Override
    public final void seekTo(long timeUs) {
        // Negative times clamp to frame 0, and other times round down to a frame start: 50000 µs
        // at 44100 Hz gives frame 2, which starts at 46438 µs.
        frame = Math.max(0L, timeUs) / frameUs;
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
        // Returns track 1 until the current frame's start reaches durationUs, then -1 to mark the
        // end.
        return getSampleTime() < durationUs ? 1 : -1;
    }

    @Override
    public final int getSampleFlags() {
        return getTrackIndex() < 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : MediaCodec.BUFFER_FLAG_KEY_FRAME;
    }

    @Override
    public final long getSampleTime() {
        return frame * frameUs;
    }

    @Override
    public final int readData(ByteBuffer buffer) {
        if (getTrackIndex() < 0) {
            return -1;
        }
        buffer.clear();
        buffer.put(silentFrame);
        buffer.flip();
        return silentFrame.length;
    }

    @Override
    public final void advance() {
        frame++;
    }

    @Override
    public final int getTrackCount() {
        return 2;
    }

    @Override
    public final MediaFormat getFormat(int index) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
        // A rate missing from the table falls back to index 4. At 44100 Hz the index is 4, so
        // csd-0 becomes the bytes 0x12 and 0x08.
        int rateIndex = 4;
        for (int i = 0; i < sampleRates.length; i++) {
            if (sampleRates[i] == sampleRate) {
                rateIndex = i;
            }
        }
        // AAC-LC, the rate index, one channel
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (0x10 | rateIndex >> 1), (byte) ((rateIndex & 1) << 7 | 1 << 3)}));
        return format;
    }

    @Override
    public final void release() {
    }
}
