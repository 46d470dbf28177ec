package app.video;

import java.io.File;
import java.io.IOException;

/**
 * Told on the main thread how a file download ended: the written file, or the error that stopped it.
 */
public interface FileDownloadTask {
    void onFinished(File file, IOException error);
}
