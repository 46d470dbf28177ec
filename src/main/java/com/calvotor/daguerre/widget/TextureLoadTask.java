package com.calvotor.daguerre.widget;

import android.graphics.Bitmap;

/**
 * Runs on the GL thread: loads a bitmap into a GL texture of the preview view, then optionally
 * asks for a redraw.
 */
public final class TextureLoadTask implements Runnable {
    public final Object d;
    public final Object f;
    public final Object g;
    public final boolean c;

    public TextureLoadTask(VideoGLSurfaceView view, int[] textures, Bitmap bitmap, boolean refresh) {
        this.d = view;
        this.f = textures;
        this.g = bitmap;
        this.c = refresh;
    }

    @Override
    public final void run() {
                VideoGLSurfaceView videoGLSurfaceView = (VideoGLSurfaceView) d;
                int[] textures = (int[]) f;
                Bitmap bitmap = (Bitmap) g;
                boolean refresh = c;
                int i = VideoGLSurfaceView.sequence;
                videoGLSurfaceView.loadTexture(textures, bitmap);
                // The texture is always loaded; a redraw is requested only when refresh is set.
                if (refresh) {
                    videoGLSurfaceView.requestRedraw();
                }
    }
}
