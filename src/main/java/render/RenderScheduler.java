package render;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The render thread: runs queued tasks in order until it takes a QuitTask.
 */
public final class RenderScheduler extends Thread {
    public static RenderScheduler current;

    public final LinkedBlockingQueue<RenderCallback> queue = new LinkedBlockingQueue<>();
    public final AtomicInteger maxPriority = new AtomicInteger(0);

    public void enqueue(RenderCallback task) {
        queue.add(task);
    }

    @Override
    public void run() {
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
