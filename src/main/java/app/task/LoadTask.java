package app.task;

import java.lang.ref.WeakReference;

import app.display.ListenableTask;
import okhttp3.Call;
import okhttp3.Dispatcher;
import util.NetworkClient;

/**
 * A download under way: its call and, weakly, the task that receives its response.
 */
public final class LoadTask {
    public final Call call;
    public final WeakReference<ListenableTask> taskRef;

    public LoadTask(Call call, ListenableTask task) {
        this.call = call;
        this.taskRef = new WeakReference<>(task);
    }

    /** True while the call waits or runs */
    public boolean isRunning() {
        Dispatcher dispatcher = NetworkClient.client.dispatcher();
        return dispatcher.queuedCalls().contains(call) || dispatcher.runningCalls().contains(call);
    }
}
