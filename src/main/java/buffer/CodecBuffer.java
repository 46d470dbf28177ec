package buffer;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One codec buffer: its index, data and info (made when none is given).
 */
public final class CodecBuffer {
    public final int index;
    public final ByteBuffer data;
    public final MediaCodec.BufferInfo info;

    public CodecBuffer(int index, ByteBuffer data, MediaCodec.BufferInfo info) {
        this.index = index;
        this.data = data;
        this.info = info != null ? info : new MediaCodec.BufferInfo();
    }

    // an end of stream has no time (-1); the transcoders place it after the last sample
    public final void markEndOfStream() {
        info.set(0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    public final boolean isEndOfStream() {
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
