/*
 * Lets a caller check for and swap the listener of a running task.
 */
package app.display;

public interface ListenableTask {
    boolean hasListener();
    void setListener(DownloadListener listener);
}
