package com.bumptech.glide.integration.webp;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

/**
 * Stand-in for glide-webp's WebpFrame (native in the library, see WebpImage here): one frame of a
 * WebpImage, read by the TwelveMonkeys WebP reader and copied into the Bitmap as ARGB pixels.
 */
public class WebpFrame {
    private final ImageReader reader;
    private final int index;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int duration;
    private final boolean blendPreviousFrame;
    private final boolean disposeBackgroundColor;

    WebpFrame(ImageReader reader, int index, int x, int y, int width, int height, int duration,
            boolean blendPreviousFrame, boolean disposeBackgroundColor) {
        this.reader = reader;
        this.index = index;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.blendPreviousFrame = blendPreviousFrame;
        this.disposeBackgroundColor = disposeBackgroundColor;
    }

    public void dispose() {
    }

    /** The frame's pixels into the bitmap's top-left width x height (the app asks for the frame's own size). */
    public void renderFrame(int width, int height, Bitmap bitmap) {
        BufferedImage image;
        try {
            synchronized (reader) {
                image = reader.read(index);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Rendering of frame failed", e);
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDurationMs() {
        return duration;
    }

    public int getXOffest() {
        return x;
    }

    public int getYOffest() {
        return y;
    }

    public boolean shouldDisposeToBackgroundColor() {
        return disposeBackgroundColor;
    }

    public boolean isBlendWithPreviousFrame() {
        return blendPreviousFrame;
    }
}
