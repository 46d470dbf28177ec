/*
 * Finds a codec name for the format in the regular codec list, creates the codec by that name and
 * configures it as an encoder or a decoder. Each stage's failure becomes a CodecException carrying
 * the caller's error code for that stage.
 */
package codecutil;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import error.CodecErrorCode;
import error.CodecException;

import java.io.IOException;

/**
 * Makes and configures the codec that handles a format.
 */
public final class CodecFactory {

    public static MediaCodec createCodec(MediaFormat format, Surface surface, boolean encoder, CodecErrorCode notFound,
                                         CodecErrorCode formatNotFound, CodecErrorCode configurationError) throws CodecException {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        String name = encoder ? codecList.findEncoderForFormat(format) : codecList.findDecoderForFormat(format);
        // No codec in the list handles the format.
        if (name == null) {
            throw new CodecException(formatNotFound);
        }
        MediaCodec codec;
        try {
            codec = MediaCodec.createByCodecName(name);
        } catch (IOException | IllegalArgumentException e) {
            // A name was found, but the codec could not be created from it.
            throw new CodecException(notFound, e);
        }
        try {
            codec.configure(format, surface, null, encoder ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
        } catch (RuntimeException e) {
            // The created codec is released before throwing, so a codec that fails to configure is
            // not left open.
            codec.release();
            throw new CodecException(configurationError, e);
        }
        return codec;
    }
}
