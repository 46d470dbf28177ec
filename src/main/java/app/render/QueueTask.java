package app.render;

import render.RenderCallback;
import render.RenderScheduler;

/**
 * Tasks run on a render thread.
 */
public final class QueueTask extends RenderCallback {
    public final RenderScheduler a;
    public final int b;

    public QueueTask(RenderScheduler queue, int kind) {
        a = queue;
        b = kind;
    }

    @Override
    public void run() {
        switch (b) {
            case 1:
                // After a save: the queue ends once the tasks before this one have run, and its
                // GL context goes with it; the next render starts a new queue.
                if (RenderScheduler.current == a) {
                    RenderScheduler.current = null;
                }
                a.interrupt();
                break;
        }
    }
}
