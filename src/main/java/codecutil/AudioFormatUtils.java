/*
 * Static helpers that read PCM details from a MediaFormat and fall back to a default when a key is
 * missing. The defaults are 16-bit encoding, a channel mask derived from the channel count, and
 * the caller's samples-per-frame count.
 */
package codecutil;

import android.media.AudioFormat;
import android.media.MediaFormat;

/**
 * Reads the PCM layout of an audio format.
 */
public final class AudioFormatUtils {

    /**
     * A format without KEY_PCM_ENCODING is treated as 16-bit PCM.
     */
    public static int getPcmEncoding(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_PCM_ENCODING)
                ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
    }

    /** The channel mask, or the default mask for the channel count. */
    public static int channelMask(MediaFormat format) {
        // A mask of 0 is handled like a missing key, so the mask is derived from the count.
        if (format.containsKey(MediaFormat.KEY_CHANNEL_MASK) && format.getInteger(MediaFormat.KEY_CHANNEL_MASK) != 0) {
            return format.getInteger(MediaFormat.KEY_CHANNEL_MASK);
        }
        // KEY_CHANNEL_COUNT is read without a containsKey check, so it must be present. For
        // example, 6 gives 5.1, while 2 and any unlisted count give stereo.
        switch (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 3:
                return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 4:
                return AudioFormat.CHANNEL_OUT_QUAD;
            case 5:
                return AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 6:
                return AudioFormat.CHANNEL_OUT_5POINT1;
            case 7:
                return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
            case 8:
                return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default:
                return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    public static int sampleFormat(MediaFormat format) {
        return getPcmEncoding(format);
    }

    /**
     * Unknown encodings count as 2 bytes; for example, float and 32-bit give 4, and packed 24-bit
     * gives 3.
     */
    public static int bytesPerSample(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            default:
                return 2;
        }
    }

    /** Samples per frame from the decoder's hint, else the given count. */
    public static int frameCount(MediaFormat format, int samples) {
        String key = "com.calvotor.inframe1_custom_sample_per_frame";
        // The hint is parsed as an int, so a non-numeric value throws NumberFormatException. The
        // larger value wins; for example, a hint of "1024" with samples 512 gives 1024.
        return format.containsKey(key) ? Math.max(samples, Integer.parseInt(format.getString(key))) : samples;
    }
}
