/*
 * Callback receiving a finished download's file or error, and byte progress counts.
 */
package app.display;

import java.io.File;

public interface DownloadListener {
    void onResult(File file, Exception e, Object tag);
    void onProgress(long count, long length);
}
