package com.calvotor.daguerre.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import androidx.media3.exoplayer.ExoPlayer;

import com.calvotor.style.daguerre.effect.VideoEffectItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import p7.h_2;
import transform.AffineMatrix;

/**
 * Preview of the video editor: draws the player's frames with the clip's transform over the
 * canvas background.
 */
public class VideoGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    public static int sequence = 0;
    // effects on the timeline, VideoEffectItem
    public final ArrayList I = new ArrayList<>();
    public final ArrayList<VideoEffectItem> activeEffects = new ArrayList<>();
    // set while the trim menu is open
    public boolean O;
    public h_2 D = new h_2(null, 0, Color.BLACK, 0);
    public int G;
    public float H = 1.0F;
    public render.g_2 videoProcessor;
    public ExoPlayer player;
    public final float[] transform = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public int program;
    public int textureId;
    public FloatBuffer quad;

    public VideoGLSurfaceView(Context context) {
        this(context, null);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    // marks the effects active at ms and redraws
    public final void j(long ms, boolean redraw) {
        activeEffects.clear();
        for (Object item : I) {
            VideoEffectItem effect = (VideoEffectItem) item;
            if (effect.startTime <= ms && ms < effect.endTime) {
                activeEffects.add(effect);
            }
        }
        if (redraw) {
            requestRender();
        }
    }

    public final void h(boolean redraw, boolean force) {
        requestRender();
    }

    public final void g(Bitmap bitmap, int type, int value, int ratio) {
        D = new h_2(bitmap, type, value, ratio);
        requestRender();
    }

    // filter index in the high 32 bits, the level's float bits in the low 32 bits
    public final long getFilter() {
        return (long) G << 32 | (Float.floatToIntBits(H) & 0xffffffffL);
    }

    public final void setFilter(long filter) {
        G = (int) (filter >> 32);
        H = Float.intBitsToFloat((int) filter);
        requestRender();
    }

    public final int getFilterIndex() {
        return G;
    }

    public final h_2 getVideoBg() {
        return D;
    }

    public final void setTransform(AffineMatrix matrix) {
        float[] m = {matrix.a, matrix.b, 0, matrix.c, matrix.d, 0, matrix.e, matrix.f, 1};
        queueEvent(() -> {
            System.arraycopy(m, 0, transform, 0, 9);
            requestRender();
        });
    }

    public final void setVideoComponent(ExoPlayer videoPlayer) {
        player = videoPlayer;
        if (videoPlayer != null && surface != null) {
            videoPlayer.setVideoSurface(surface);
        }
    }

    public final void setVideoProcessor(render.g_2 processor) {
        videoProcessor = processor;
    }

    // runs the task on the GL thread
    public final void b(Runnable task) {
        queueEvent(task);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(texture -> requestRender());
        surface = new Surface(surfaceTexture);
        program = buildProgram(
                "attribute vec2 pos; uniform mat3 m; varying vec2 uv;"
                        + "void main() { uv = (m * vec3(pos, 1.0)).xy; gl_Position = vec4(pos * 2.0 - 1.0, 0.0, 1.0); }",
                "#extension GL_OES_EGL_image_external : require\n precision mediump float; varying vec2 uv;"
                        + " uniform samplerExternalOES tex; void main() { gl_FragColor = texture2D(tex, vec2(uv.x, 1.0 - uv.y)); }");
        quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(new float[]{0, 0, 1, 0, 0, 1, 1, 1}).position(0);
        ExoPlayer videoPlayer = player;
        post(() -> setVideoComponent(videoPlayer));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int color = D.a == 0 ? D.b : Color.BLACK;
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null) return;
        surfaceTexture.updateTexImage();
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "m"), 1, false, transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public static int buildProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] sources = {vertex, fragment};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }
}
