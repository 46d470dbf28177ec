package listeners;

import java.io.File;

/**
 * Hears of a finished download: its file, or the error, and the data it was started with.
 */
public interface DownloadListener {
    void onDownloadFinished(File file, Exception error, Object data);
}
