package a2;

import android.media.MediaFormat;

import java.util.LinkedHashMap;

/**
 * Builds an AVC video format key by key; the last two constructor arguments are the defaults
 * mask and its marker (mime left at video/avc).
 */
public final class MediaFormatBuilder {
    public final int width;
    public final int height;
    public final String mime;
    public final LinkedHashMap<String, Integer> values = new LinkedHashMap<>();

    public MediaFormatBuilder(int width, int height, int defaults, byte marker) {
        this.width = width;
        this.height = height;
        this.mime = MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    public final MediaFormat put(String key, int value) {
        values.put(key, value);
        return build();
    }

    public final void remove(String key) {
        values.remove(key);
    }

    public final MediaFormat build() {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        for (String key : values.keySet()) {
            format.setInteger(key, values.get(key));
        }
        return format;
    }
}
