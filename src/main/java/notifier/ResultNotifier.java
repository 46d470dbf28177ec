package notifier;

import java.io.File;

import app.display.AsyncFileTask;
import app.display.DownloadListener;

/**
 * Hands a finished download's file or error to the task's listener, if it still has one.
 */
public final class ResultNotifier implements Runnable {
    public final AsyncFileTask task;
    public final File file;
    public final Exception exception;
    public final Object bundle;

    public ResultNotifier(AsyncFileTask task, File file, Exception exception, Object bundle) {
        this.task = task;
        this.file = file;
        this.exception = exception;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        DownloadListener listener = task.listeners[0];
        if (listener != null) {
            listener.onResult(file, exception, bundle);
        }
    }
}
