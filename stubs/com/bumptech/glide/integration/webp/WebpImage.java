package com.bumptech.glide.integration.webp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Stand-in for glide-webp's WebpImage, whose decoder is the native libglide-webp.so that the
 * served AAR holds only for Android ABIs. Frames are decoded by the pure-Java TwelveMonkeys WebP
 * reader (javax.imageio); the canvas size and each frame's offset, duration, blend and dispose
 * come from the file's own VP8X and ANMF chunks. Data that is not WebP throws an IOException.
 * The served AAR's own WebpImage and WebpFrame are kept out of the build (pom.xml, AAR unpack).
 */
public class WebpImage {
    private final ImageReader reader;
    private final int width;
    private final int height;
    private final List<int[]> frames;

    private WebpImage(ImageReader reader, int width, int height, List<int[]> frames) {
        this.reader = reader;
        this.width = width;
        this.height = height;
        this.frames = frames;
    }

    public static WebpImage create(byte[] source) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(source).order(ByteOrder.LITTLE_ENDIAN);
        if (source.length < 12 || !"RIFF".equals(fourCC(source, 0)) || !"WEBP".equals(fourCC(source, 8))) {
            throw new IOException("not a WebP image");
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("webp").next();
        reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(source)));
        int width = 0;
        int height = 0;
        // each frame: x, y, width, height, duration, flags
        List<int[]> frames = new ArrayList<>();
        for (int pos = 12; pos + 8 <= source.length; pos += 8 + ((data.getInt(pos + 4) + 1) & ~1)) {
            String chunk = fourCC(source, pos);
            int p = pos + 8;
            if (chunk.equals("VP8X")) {
                width = 1 + uint24(data, p + 4);
                height = 1 + uint24(data, p + 7);
            } else if (chunk.equals("ANMF")) {
                frames.add(new int[] {2 * uint24(data, p), 2 * uint24(data, p + 3), 1 + uint24(data, p + 6),
                        1 + uint24(data, p + 9), uint24(data, p + 12), source[p + 15]});
            }
        }
        if (frames.isEmpty()) {
            // a still image: one frame over the whole canvas, blending, not disposed
            frames.add(new int[] {0, 0, reader.getWidth(0), reader.getHeight(0), 0, 0});
        }
        for (int[] frame : frames) {
            // as the library does, durations under 11 ms are 100 ms
            frame[4] = frame[4] < 11 ? 100 : frame[4];
        }
        return new WebpImage(reader, width > 0 ? width : reader.getWidth(0), height > 0 ? height : reader.getHeight(0), frames);
    }

    private static String fourCC(byte[] source, int pos) {
        return new String(source, pos, 4, StandardCharsets.US_ASCII);
    }

    private static int uint24(ByteBuffer data, int pos) {
        return (data.get(pos) & 0xFF) | (data.get(pos + 1) & 0xFF) << 8 | (data.get(pos + 2) & 0xFF) << 16;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int[] getFrameDurations() {
        int[] durations = new int[frames.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = frames.get(i)[4];
        }
        return durations;
    }

    public WebpFrame getFrame(int index) {
        int[] frame = frames.get(index);
        // ANMF flags: bit 1 set is "do not blend", bit 0 set is "dispose to background"
        return new WebpFrame(reader, index, frame[0], frame[1], frame[2], frame[3], frame[4], (frame[5] & 2) == 0, (frame[5] & 1) != 0);
    }

    public WebpFrameInfo getFrameInfo(int index) {
        WebpFrame frame = getFrame(index);
        try {
            return new WebpFrameInfo(index, frame);
        } finally {
            frame.dispose();
        }
    }
}
