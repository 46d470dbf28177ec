package androidx.media3.common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.google.common.collect.ImmutableList;

/**
 * The device's encoders, as the export asks about them.
 */
public final class m_2 {

    /** size rounded to the nearest multiple of alignment */
    public static int a(int size, int alignment) {
        return Math.round((float) size / alignment) * alignment;
    }

    /** the encoder that takes the format, or null */
    public static String b(MediaFormat format) {
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
    }

    /** the encoders for the mime type */
    public static ImmutableList<MediaCodecInfo> c(String mimeType) {
        ImmutableList.Builder<MediaCodecInfo> encoders = ImmutableList.builder();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    encoders.add(info);
                    break;
                }
            }
        }
        return encoders.build();
    }

    public static boolean d(MediaCodecInfo info, int width, int height) {
        return info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().isSizeSupported(width, height);
    }
}
