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
    /** The state each scheduled callback renders with. */
    public final RenderFrame frame = new RenderFrame();
    public final AtomicInteger lastId = new AtomicInteger(0);

    /** The running render thread; one is started when there is none. */
    public static synchronized RenderScheduler getInstance() {
        if (current == null) {
            current = new RenderScheduler();
            current.start();
        }
        return current;
    }

    public void enqueue(RenderCallback task) {
        queue.add(task);
    }

    /** Queues the callback; gives the id that cancel takes. */
    public int schedule(m3.RenderCallback callback) {
        FrameTask task = new FrameTask(lastId.incrementAndGet(), callback);
        enqueue(task);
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
        public final int id;
        public final m3.RenderCallback callback;

        public FrameTask(int id, m3.RenderCallback callback) {
            this.id = id;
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
        // The native renderer only when its library loaded; otherwise the GPUImage path.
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
        }
    }
}
