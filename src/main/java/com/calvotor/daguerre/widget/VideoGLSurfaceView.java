/*
 * Draws the editor's preview on a GLSurfaceView that renders only when asked: the player decodes
 * into a Surface over an external OES texture, each new frame requests a render, and onDrawFrame
 * latches it and draws it over the background colour with the clip's transform. State set from
 * other threads reaches the GL thread in two ways: the active-effect list is copied under its own
 * lock, while the transform and texture uploads are handed over as queued events. Each frame also
 * packs size, background, filter, transform and active effects into an int array for the native
 * renderer when its library is loaded.
 */
package com.calvotor.daguerre.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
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

import app.display.CacheEntry;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.filter.BitmapRender;
import com.calvotor.style.daguerre.math.CGSize;

import p7.VideoBackground;
import transform.AffineMatrix;

/**
 * Preview of the video editor: draws the player's frames with the clip's transform over the
 * canvas background.
 */
public class VideoGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    public static int sequence = 0;
    // effects on the timeline, VideoEffectItem
    public final ArrayList I = new ArrayList<>();
    /**
     * Rebuilt by j and copied by onDrawFrame; both lock on the list itself so a frame never reads
     * it half rebuilt.
     */
    public final ArrayList<VideoEffectItem> activeEffects = new ArrayList<>();
    // set while the trim menu is open
    public boolean O;
    public VideoBackground D = new VideoBackground(null, 0, Color.BLACK, 0);
    public int G;
    public float H = 1.0F;
    public render.g_2 videoProcessor;
    /**
     * The list getEffectsAt last returned, which the next lookup compares against to skip repeats.
     */
    public ArrayList<VideoEffectItem> exportEffects;
    public ExoPlayer player;
    /**
     * Identity 3x3 in column-major order, filled by setTransform on the GL thread and read by
     * drawFrame as uniform m.
     */
    public final float[] transform = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public int program;
    public int textureId;
    // the clip's matrix, the background pattern's texture and the render info of the last frame
    public AffineMatrix clipMatrix = new AffineMatrix();
    public final int[] bgTexture = new int[1];
    public int[] renderInfo;
    /**
     * Four two-float corners, 32 bytes, of the unit square in triangle-strip order: (0,0), (1,0),
     * (0,1), (1,1).
     */
    public static final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
    /**
     * pos * 2 - 1 stretches the unit square over clip space, while m maps the same corner to the
     * texture coordinate.
     */
    public static final String VERTEX_SHADER = "attribute vec2 pos; uniform mat3 m; varying vec2 uv;"
            + "void main() { uv = (m * vec3(pos, 1.0)).xy; gl_Position = vec4(pos * 2.0 - 1.0, 0.0, 1.0); }";
    /**
     * External OES sampling is what SurfaceTexture images need; y is flipped before sampling, so a
     * uv.y of 0 reads the texture at v 1.
     */
    public static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n precision mediump float; varying vec2 uv;"
            + " uniform samplerExternalOES tex; void main() { gl_FragColor = texture2D(tex, vec2(uv.x, 1.0 - uv.y)); }";

    public VideoGLSurfaceView(Context context) {
        this(context, null);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // With RENDERMODE_WHEN_DIRTY nothing is drawn until requestRender, which is why frame
        // arrivals, setters and effect changes call it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    // marks the effects active at ms and redraws
    public final void j(long ms, boolean redraw) {
        synchronized (activeEffects) {
            activeEffects.clear();
            for (Object item : I) {
                VideoEffectItem effect = (VideoEffectItem) item;
                // The range is half-open: an effect from 1000 to 2000 ms is active at 1000 but not
                // at 2000.
                if (effect.startTime <= ms && ms < effect.endTime) {
                    activeEffects.add(effect);
                }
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
        D = new VideoBackground(bitmap, type, value, ratio);
        if (bitmap != null) {
            // The upload must run on the GL thread; its refresh flag of true redraws once the
            // texture is in place, while without a bitmap a redraw is enough.
            queueEvent(new TextureLoadTask(this, bgTexture, bitmap, true));
        } else {
            requestRender();
        }
    }

    // filter index in the high 32 bits, the level's float bits in the low 32 bits
    public final long getFilter() {
        // The mask stops a float with its sign bit set from spreading ones into the index half;
        // index 3 with level 1.0f (bits 0x3F800000) gives 0x000000033F800000.
        return (long) G << 32 | (Float.floatToIntBits(H) & 0xffffffffL);
    }

    public final void setFilter(long filter) {
        // The shift recovers the index and the int cast keeps the low 32 bits, undoing getFilter
        // exactly.
        G = (int) (filter >> 32);
        H = Float.intBitsToFloat((int) filter);
        requestRender();
    }

    public final int getFilterIndex() {
        return G;
    }

    public final VideoBackground getVideoBg() {
        return D;
    }

    public final float getFilterMix() {
        return H;
    }

    // the effects at ms; null when they are the ones of the last lookup, unless a clip starts
    public final CacheEntry getEffectsAt(long ms, boolean clipStart) {
        ArrayList<VideoEffectItem> effects = new ArrayList<>();
        for (Object item : I) {
            VideoEffectItem effect = (VideoEffectItem) item;
            if (effect.startTime <= ms && ms < effect.endTime) {
                effects.add(effect);
            }
        }
        // ArrayList.equals compares the effects in order, so an unchanged set at a new time
        // returns null; the first call always builds an entry because exportEffects starts null.
        if (!clipStart && effects.equals(exportEffects)) {
            return null;
        }
        exportEffects = effects;
        return new CacheEntry(effects);
    }

    // 15 header slots (size, background, filter, transform), then type/duration and start per effect
    public final int[] buildRenderInfo(CGSize size, VideoBackground background, int filterIndex, float filterMix, AffineMatrix matrix, CacheEntry entry) {
        // Floats travel as their raw bit patterns so the whole record fits one int array.
        int[] info = new int[15 + entry.effects.size() * 2];
        info[0] = Float.floatToRawIntBits(size.width);
        info[1] = Float.floatToRawIntBits(size.height);
        info[2] = background.a;
        info[3] = background.b;
        info[4] = background.c;
        info[5] = filterIndex;
        info[6] = Float.floatToRawIntBits(filterMix);
        float[] values = {matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f};
        for (int i = 0; i < values.length; i++) {
            info[7 + i] = Float.floatToRawIntBits(values[i]);
        }
        // The count tells the reader how many pairs follow the header.
        info[13] = entry.effects.size();
        info[14] = 0;
        int index = 15;
        for (VideoEffectItem item : entry.effects) {
            // The id takes the top 8 bits and the duration the low 24, which stay apart only while
            // the duration is under 2^24 ms; id 2 lasting 3000 ms packs to 0x02000BB8.
            info[index++] = item.effectType.id << 24 | (int) (item.endTime - item.startTime);
            info[index++] = (int) item.startTime;
        }
        return info;
    }

    public final void setTransform(AffineMatrix matrix) {
        // Laid out column by column for glUniformMatrix3fv without transpose, so the shader
        // computes (a*x + c*y + e, b*x + d*y + f).
        float[] m = {matrix.a, matrix.b, 0, matrix.c, matrix.d, 0, matrix.e, matrix.f, 1};
        // clipMatrix is replaced at once, while the copy into transform is queued to the GL thread
        // where drawFrame reads it, followed by a redraw.
        clipMatrix = new AffineMatrix(matrix);
        queueEvent(() -> {
            System.arraycopy(m, 0, transform, 0, 9);
            requestRender();
        });
    }

    public final void setVideoComponent(ExoPlayer videoPlayer) {
        player = videoPlayer;
        // Without a surface yet the player is only stored; onSurfaceCreated attaches it once the
        // surface exists.
        if (videoPlayer != null && surface != null) {
            videoPlayer.setVideoSurface(surface);
        }
    }

    public final void setVideoProcessor(render.g_2 processor) {
        videoProcessor = processor;
    }

    public final void loadTexture(int[] textures, Bitmap bitmap) {
        // A texture name is generated only the first time an array is used; later calls upload the
        // new bitmap into the same name, and all of this needs the GL thread with its context
        // current.
        if (textures[0] == 0) {
            GLES20.glGenTextures(1, textures, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public final void requestRedraw() {
        requestRender();
    }

    // runs the task on the GL thread
    public final void b(Runnable task) {
        queueEvent(task);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs each time the EGL context is created, so a fresh external texture, SurfaceTexture
        // and Surface replace the old ones.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        SurfaceTexture oldTexture = surfaceTexture;
        Surface oldSurface = surface;
        surfaceTexture = new SurfaceTexture(textureId);
        // Each decoded frame requests a render, which in when-dirty mode is what moves the preview
        // forward during playback.
        surfaceTexture.setOnFrameAvailableListener(texture -> requestRender());
        surface = new Surface(surfaceTexture);
        program = buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        ExoPlayer videoPlayer = player;
        // On the UI thread the player is switched to the new surface before the old surface and
        // texture are released.
        post(() -> {
            setVideoComponent(videoPlayer);
            if (oldSurface != null) {
                oldSurface.release();
            }
            if (oldTexture != null) {
                oldTexture.release();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            // Latches the newest decoded frame into textureId before drawing.
            surfaceTexture.updateTexImage();
        }
        // the frame's size, background, filter, transform and effects go to the app's renderer
        ArrayList<VideoEffectItem> effects;
        synchronized (activeEffects) {
            // A copy taken under the lock lets j rebuild the list while this frame is built.
            effects = new ArrayList<>(activeEffects);
        }
        renderInfo = buildRenderInfo(new CGSize(getWidth(), getHeight()), D, G, H, clipMatrix, new CacheEntry(effects));
        // Skipped when the native library is not loaded; the GL drawing below happens either way.
        if (DaguerreApp.instance.nativeLoaded)
            BitmapRender.updateVideoRenderInfo(getContext().getAssets(), renderInfo, D.d);
        drawFrame(surfaceTexture != null ? program : 0, textureId);
    }

    // the background, then the video texture with the clip's transform (also used by the export)
    public final void drawFrame(int program, int textureId) {
        // Clears to D.b when D.a is 0, otherwise to black, with each colour byte scaled to 0..1
        // and alpha fixed at 1.
        int color = D.a == 0 ? D.b : Color.BLACK;
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Program 0 means there is no video texture yet, so only the background shows.
        if (program == 0) return;
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        GLES20.glEnableVertexAttribArray(pos);
        // position(0) rewinds the buffer, which the put in its initializer left at its end.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad.position(0));
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "m"), 1, false, transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The four strip vertices form two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public static int buildProgram(String vertex, String fragment) {
        // Both shaders are compiled and attached in turn before a single link, and the program
        // name is returned.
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
