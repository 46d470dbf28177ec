/*
 * Sets up an EGL context whose window surface is the encoder's input surface, plus an external
 * texture fed through a SurfaceTexture. The Surface made from that texture is wrapped in an
 * EncoderConfig kept in encoderConfig. onFrameAvailable, called on another thread, sets a flag
 * under this object's monitor and wakes render. render waits up to 100 ms for a frame, latches it
 * into the texture, has the activity's video view draw with the program and texture, stamps the
 * presentation time and swaps buffers. configure, render and release must run on one thread,
 * because the context is made current on the thread that calls configure.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.widget.VideoGLSurfaceView;

import buffer.CodecBuffer;
import config.EncoderConfig;

/**
 * Draws the decoded frames of an export onto the video encoder's input surface, over the canvas
 * background, with the clip's transform.
 */
public final class FrameRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public final VideoEditActivity activity;
    /**
     * Wraps decoderSurface; null until configure.
     */
    public Object encoderConfig;
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public SurfaceTexture surfaceTexture;
    public Surface decoderSurface;
    public int program;
    public int textureId;
    /**
     * Guarded by this object's monitor: set by the frame callback, cleared by render.
     */
    public boolean frameAvailable;

    public FrameRenderer(VideoEditActivity activity) {
        this.activity = activity;
    }

    public final void configure(Surface surface, MediaFormat[] formats, MediaFormat format) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes into version[0] and the minor into version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // A window surface over the encoder's input surface, so each swap hands a frame to the
        // encoder.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // A SurfaceTexture needs a texture bound to the external OES target, not GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        program = VideoGLSurfaceView.buildProgram(VideoGLSurfaceView.VERTEX_SHADER, VideoGLSurfaceView.FRAGMENT_SHADER);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        decoderSurface = new Surface(surfaceTexture);
        encoderConfig = new EncoderConfig(decoderSurface);
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture texture) {
        synchronized (this) {
            frameAvailable = true;
            // Wakes a render call blocked in wait(100).
            notifyAll();
        }
    }

    public final void render(Bitmap[] thumbnails, CodecBuffer[] buffers, long[] timesNs, int[] tagInfo) {
        synchronized (this) {
            // a frame released to the surface arrives a little later; a still clip has none
            if (!frameAvailable) {
                try {
                    // wait releases the monitor so onFrameAvailable can set the flag; an interrupt
                    // restores the interrupt status and render goes on.
                    wait(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Checked again after the wait: on a timeout the texture keeps the previous frame.
            if (frameAvailable) {
                frameAvailable = false;
                surfaceTexture.updateTexImage();
            }
        }
        activity.videoView.drawFrame(program, textureId);
        // timesNs[0] in nanoseconds becomes the encoded frame's timestamp.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timesNs[0]);
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    public final void release() {
        // surfaceTexture is created together with decoderSurface, so both are released together.
        if (decoderSurface != null) {
            decoderSurface.release();
            surfaceTexture.release();
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound before its surface and context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
        // Resetting the display makes a later release skip the EGL teardown.
        display = EGL14.EGL_NO_DISPLAY;
    }
}
