/*
 * Copies the first track's decoded PCM into encoder input buffers unchanged, splitting one decoded
 * frame over as many input buffers as it needs and advancing the presentation time by the audio
 * each part holds. configure must run before renderFrames, because bytesPerFrame and sampleRate
 * come from the first input format and drive the timestamps. An end-of-stream frame becomes an
 * end-of-stream input buffer only when lastFlags[0] is set.
 */
package rendering;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.view.Surface;

import buffer.CodecBuffer;
import codecutil.AudioFormatUtils;
import encoding.EncodeSession;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Passes the PCM of one track to the encoder unchanged; the end of the last clip ends the encoder
 * input.
 */
public final class SilentRenderer implements Renderer {
    public final EncodeSession encoder;
    public final boolean[] lastFlags;
    public int bytesPerFrame;
    public int sampleRate;

    public SilentRenderer(EncodeSession encoder, boolean[] lastFlags) {
        this.encoder = encoder;
        this.lastFlags = lastFlags;
    }

    @Override
    public final void configure(Surface surface, MediaFormat[] formats, MediaFormat outputFormat) {
        MediaFormat format = formats[0];
        // Bytes per PCM frame are channels times bytes per sample, so stereo 16-bit audio gives 4.
        bytesPerFrame = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                * AudioFormatUtils.bytesPerSample(AudioFormatUtils.sampleFormat(format));
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    @Override
    public final void renderFrames(Bitmap[] thumbnails, CodecBuffer[] frames, long[] timesNs, int[] info) {
        CodecBuffer frame = frames[0];
        if (frame == null) {
            return;
        }
        ByteBuffer data = frame.data;
        if (data != null && frame.info.size > 0) {
            data.position(frame.info.offset);
            data.limit(frame.info.offset + frame.info.size);
            long ptsUs = TimeUnit.NANOSECONDS.toMicros(timesNs[0]);
            while (data.hasRemaining()) {
                // A zero timeout returns at once, so the loop spins until the encoder frees an
                // input buffer.
                int index = encoder.codec.dequeueInputBuffer(0L);
                if (index < 0) {
                    continue;
                }
                ByteBuffer input = encoder.codec.getInputBuffer(index);
                int size = Math.min(input.remaining(), data.remaining());
                // The slice begins at data's current position, so limiting it to size copies
                // exactly the next size bytes; putting from the slice leaves data's position
                // alone, hence the manual advance below.
                ByteBuffer part = data.slice();
                part.limit(size);
                input.put(part);
                data.position(data.position() + size);
                CodecBuffer buffer = new CodecBuffer(index, input, null);
                buffer.info.set(0, size, ptsUs, 0);
                encoder.queueInputFrame(buffer);
                // The step is the part's frame count in microseconds: 4096 bytes at 4 bytes per
                // frame is 1024 frames, and 1024 * 1000000 / 44100 gives 23219 µs.
                ptsUs += TimeUnit.SECONDS.toMicros(size / bytesPerFrame) / sampleRate;
            }
        }
        // the end of a clip that is not the last one leaves the encoder open
        if (frame.isEndOfStream() && lastFlags[0]) {
            int index;
            // The end-of-stream marker also needs a free input buffer, so this waits for one the
            // same way.
            do {
                index = encoder.codec.dequeueInputBuffer(0L);
            } while (index < 0);
            CodecBuffer buffer = new CodecBuffer(index, encoder.codec.getInputBuffer(index), null);
            buffer.markEndOfStream();
            encoder.queueInputFrame(buffer);
        }
    }

    @Override
    public final void release() {
    }
}
