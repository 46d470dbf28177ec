/*
 * Wraps one MediaCodec encoder. configure must come first: it creates the codec and derives a
 * one-frame time step from the frame rate. start must then run before queueInputFrame passes
 * filled input buffers in. released starts true and turns false once a codec exists.
 */
package encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;

import buffer.CodecBuffer;
import codecutil.CodecFactory;
import error.CodecErrorCode;
import error.CodecException;

import java.util.concurrent.TimeUnit;

/**
 * The encoder of one output track.
 */
public final class EncodeSession {
    public MediaCodec codec;
    public boolean started;
    public boolean released = true;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public long lastPtsUs = Long.MIN_VALUE;
    // one frame at the target rate
    public long baseOffsetUs;

    public final void configure(MediaFormat format) throws CodecException {
        codec = CodecFactory.createCodec(format, null, true, CodecErrorCode.ENCODER_NOT_FOUND,
                CodecErrorCode.ENCODER_FORMAT_NOT_FOUND, CodecErrorCode.ENCODER_CONFIGURATION_ERROR);
        released = false;
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // At 30 fps this gives 1,000,000 / 30 = 33,333 µs, with the remainder dropped. Without
            // a frame-rate key it stays 0.
            baseOffsetUs = TimeUnit.SECONDS.toMicros(1L) / format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
    }

    public final void start() {
        codec.start();
        started = true;
    }

    public final void queueInputFrame(CodecBuffer frame) {
        MediaCodec.BufferInfo info = frame.info;
        codec.queueInputBuffer(frame.index, info.offset, info.size, info.presentationTimeUs, info.flags);
    }
}
