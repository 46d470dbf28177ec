package app.download;

/**
 * The string resources a download shows: its title, its success and its failure.
 */
public final class DownloadMessages {
    public final int title;
    public final int success;
    public final int failed;

    public DownloadMessages(int title, int success, int failed) {
        this.title = title;
        this.success = success;
        this.failed = failed;
    }
}
