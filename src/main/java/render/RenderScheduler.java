package render;

import android.util.Log;

import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.filter.BitmapRender;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import rendering.RenderFrame;

/**
 * The render thread: runs queued tasks in order until it takes a QuitTask.
 */
public final class RenderScheduler extends Thread {
    public static RenderScheduler current;

    public final LinkedBlockingQueue<RenderCallback> queue = new LinkedBlockingQueue<>();
    public final AtomicInteger maxPriority = new AtomicInteger(0);
    public final AtomicInteger sequence = new AtomicInteger(0);
    /** The frame state of this thread's render context. */
    public final RenderFrame frame = new RenderFrame();

    /** The running queue; the first call after the last one ended starts a new one. */
    public static synchronized RenderScheduler getInstance() {
        if (current == null) {
            current = new RenderScheduler();
            current.start();
        }
        return current;
    }

    /** Queues the task and gives its sequence number. */
    public int enqueue(RenderCallback task) {
        queue.add(task);
        return sequence.incrementAndGet();
    }

    /** Queues the callback, to render with this thread's frame; gives the id that cancel takes. */
    public int schedule(m3.RenderCallback callback) {
        FrameTask task = new FrameTask(callback);
        task.id = enqueue(task);
        return task.id;
    }

    /** Drops the callback with this id if it has not started. */
    public void cancel(int id) {
        queue.removeIf(task -> task instanceof FrameTask && ((FrameTask) task).id == id);
    }

    /**
     * A scheduled callback, run with this thread's frame. One that fails (no GL, as under
     * Robolectric) ends alone; the thread goes on with the next.
     */
    public final class FrameTask extends RenderCallback {
        public volatile int id;
        public final m3.RenderCallback callback;

        public FrameTask(m3.RenderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                callback.render(frame);
            } catch (RuntimeException e) {
                Log.e("OpenGLRenderQueue", "render failed", e);
            }
        }
    }

    @Override
    public void run() {
        // Without the native library there is no context and tasks take their other paths.
        frame.gpuEnabled = DaguerreApp.instance.nativeLoaded && BitmapRender.initRenderContext();
        try {
            while (true) {
                RenderCallback task = queue.take();
                task.run();
                if (task instanceof QuitTask) {
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            synchronized (RenderScheduler.class) {
                if (current == this) {
                    current = null;
                }
            }
        }
    }
}
