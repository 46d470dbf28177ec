/*
 * A SurfaceView that renders on a separate GLThread. The UI thread and the render thread share
 * state through fields on that thread, all guarded by the one static lock sGLThreadManager, and
 * each change is followed by notifyAll so waiting threads re-read it. The EGL factories, config
 * chooser and client version must be set before setRenderer, which fills in defaults for the
 * missing ones and starts the thread. Surface callbacks update the thread's surface state and
 * block until it responds. Detaching stops the thread, and reattaching starts a new one with the
 * previous render mode.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.datastore.preferences.core.k_2;

import java.lang.ref.WeakReference;

public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {
    /**
     * Each GLThread receives this weak reference instead of the view itself, so the thread does
     * not keep the view strongly reachable.
     */
    public final WeakReference<GLSurfaceView> weakThis;
    public EGLContextFactory eglContextFactory;
    public EGLConfigChooser eglConfigChooser;
    public EGLWindowSurfaceFactory eglWindowSurfaceFactory;
    
    public int eglContextClientVersion;
    
    public int debugFlags;
    
    public boolean preserveEGLContextOnPause;
    
    public GLThread glThread;
    public GLRenderer renderer;
    public boolean detached;
    /**
     * Static, so the render threads of every instance share this single monitor for both locking
     * and wait/notify.
     */
    public static final k_2 sGLThreadManager;

    static {
        sGLThreadManager = new k_2();
    }

    public GLSurfaceView(Context context) {
        super(context);
        weakThis = new WeakReference<>(this);
        SurfaceHolder h = getHolder();
        h.addCallback(this);
    }
    
    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weakThis = new WeakReference<>(this);
        SurfaceHolder h = getHolder();
        h.addCallback(this);
    }
    
    public void setGLWrapper(GLWrapper glWrapper) {
        
    }
    
    public void setDebugFlags(int debugFlags) {
        this.debugFlags = debugFlags;
    }
    
    public int getDebugFlags() {
        return debugFlags;
    }
    
    public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
        preserveEGLContextOnPause = preserveOnPause;
    }

    public boolean getPreserveEGLContextOnPause() {
        return preserveEGLContextOnPause;
    }

    public void setRenderer(GLRenderer r) {
        // A non-null glThread marks the renderer as set, so a second call throws
        // IllegalStateException.
        checkRendererNotSet();
        if (eglConfigChooser == null) {
            // Defaults apply only to parts not already set; this one matches
            // setEGLConfigChooser(true).
            eglConfigChooser = new DefaultConfigChooser(this, true);
        }
        if (eglContextFactory == null) {
            eglContextFactory = new glcontext.DefaultContextFactory(this);
        }
        if (eglWindowSurfaceFactory == null) {
            eglWindowSurfaceFactory = new glsurface.DefaultWindowSurfaceFactory((glsurface.SurfaceAttributes) null);
        }
        renderer = r;
        // The thread starts at once. setRenderMode, getRenderMode, requestRender, queueEvent and
        // the surface callbacks use glThread without a null check, so they need setRenderer to
        // have been called first.
        glThread = new GLThread(weakThis);
        glThread.start();
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        checkRendererNotSet();
        eglContextFactory = factory;
    }
    
    public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
        checkRendererNotSet();
        eglWindowSurfaceFactory = factory;
    }
    
    public void setEGLConfigChooser(EGLConfigChooser configChooser) {
        checkRendererNotSet();
        eglConfigChooser = configChooser;
    }
    
    public void setEGLConfigChooser(boolean needDepth) {
        setEGLConfigChooser(new DefaultConfigChooser(this, needDepth));
    }
    
    public void setEGLContextClientVersion(int version) {
        checkRendererNotSet();
        eglContextClientVersion = version;
    }
    
    public void setRenderMode(int renderMode) {
        // Only 0 and 1 are accepted; for example, 2 or -1 throws.
        if (renderMode < 0 || renderMode > 1) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (sGLThreadManager) {
            glThread.renderMode = renderMode;
            sGLThreadManager.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (sGLThreadManager) {
            return glThread.renderMode;
        }
    }
    
    public final void requestRender() {
        synchronized (sGLThreadManager) {
            // This only raises a flag under the lock; drawing happens later on the render thread
            // after it wakes.
            glThread.requestRender = true;
            sGLThreadManager.notifyAll();
        }
    }

    @Override public final void surfaceCreated(SurfaceHolder holder) {
        GLThread thread = glThread;
        synchronized (sGLThreadManager) {
            // Clearing finishedCreatingEglSurface before waking the thread makes the loop below
            // wait for a fresh acknowledgement, not a stale one.
            thread.hasSurface = true;
            thread.finishedCreatingEglSurface = false;
            sGLThreadManager.notifyAll();
            while (thread.waitingForSurface && !thread.finishedCreatingEglSurface && !thread.exited) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    // The interrupt status is restored, but the loop keeps waiting until the
                    // render thread answers or exits.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override public final void surfaceDestroyed(SurfaceHolder holder) {
        GLThread thread = glThread;
        synchronized (sGLThreadManager) {
            // The wait below lasts until the thread reports that it is waiting for a surface, or
            // has exited, so this callback does not return while the thread may still use the
            // surface.
            thread.hasSurface = false;
            sGLThreadManager.notifyAll();
            while (!thread.waitingForSurface && !thread.exited) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        GLThread thread = glThread;
        synchronized (sGLThreadManager) {
            thread.width = w;
            thread.height = h;
            thread.sizeChanged = true;
            thread.requestRender = true;
            thread.renderComplete = false;
            // Called on the render thread itself, waiting would block on a notification only that
            // same thread could send, so only the flags are set.
            if (Thread.currentThread() != thread) {
                sGLThreadManager.notifyAll();
                // Wait until the render thread has drawn a frame at the new size
                while (!thread.exited && !thread.renderComplete
                        && thread.haveEglContext && thread.haveEglSurface && thread.readyToDraw()) {
                    // Waiting stops early once the thread exits or loses its context, surface or
                    // readiness to draw, so a stalled thread cannot hold this callback forever.
                    try {
                        sGLThreadManager.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    @Override public final void surfaceRedrawNeeded(SurfaceHolder holder) { }

    @Override public final void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        GLThread thread = glThread;
        if (thread != null) {
            synchronized (sGLThreadManager) {
                if (Thread.currentThread() != thread) {
                    // Unlike surfaceChanged, this does not block; the finishDrawing callback is
                    // stored on the thread, and the previous pending value is passed into the new
                    // one.
                    thread.wantRenderNotification = true;
                    thread.requestRender = true;
                    thread.renderComplete = false;
                    com.facebook.appevents.iap.a previous = thread.finishDrawingRunnable;
                    thread.finishDrawingRunnable = new com.facebook.appevents.iap.a(finishDrawing, 26, previous);
                    sGLThreadManager.notifyAll();
                }
            }
        }
    }

    public final void queueEvent(Runnable r) {
        synchronized (sGLThreadManager) {
            // The runnable is added under the shared lock, and notifyAll wakes the thread to see
            // it.
            glThread.eventQueue.add(r);
            sGLThreadManager.notifyAll();
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            GLThread thread = glThread;
            if (thread != null) {
                // A thread still alive at collection time is asked to exit, and this call waits
                // for it before the superclass finalizer runs.
                thread.requestExitAndWait();
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new thread starts only after an earlier detach and only if a renderer was set. With no
        // old thread the mode is taken as 1, and setRenderMode is called only for a mode other
        // than 1.
        if (detached && renderer != null) {
            GLThread thread = glThread;
            int renderMode;
            if (thread != null) {
                synchronized (sGLThreadManager) {
                    renderMode = thread.renderMode;
                }
            } else {
                renderMode = 1;
            }
            // Start a new render thread that keeps the previous render mode
            GLThread restarted = glThread = new GLThread(weakThis);
            if (renderMode != 1) {
                restarted.setRenderMode(renderMode);
            }
            glThread.start();
        }
        detached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        GLThread thread = glThread;
        if (thread != null) {
            // This blocks until the render thread has exited; the detached flag then lets the next
            // attach start a replacement.
            thread.requestExitAndWait();
        }
        detached = true;
        super.onDetachedFromWindow();
    }

    public final void checkRendererNotSet() {
        // The check only tests whether glThread is non-null, so it also fails once
        // onAttachedToWindow has created a thread.
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }
}
