package f7;

/**
 * The export was cancelled.
 */
public class ExportInterruptedException extends ExportException {
    public ExportInterruptedException(String message) {
        super(message);
    }
}
