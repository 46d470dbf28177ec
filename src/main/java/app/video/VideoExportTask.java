package app.video;

/**
 * One export of the video editor; host is the editor that started it, which shows its failure.
 */
public class VideoExportTask {
    public final Object host;

    public VideoExportTask(Object host) {
        this.host = host;
    }
}
