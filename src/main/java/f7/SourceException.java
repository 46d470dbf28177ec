package f7;

import android.net.Uri;

/**
 * A clip of the export cannot be read.
 */
public class SourceException extends ExportException {
    public final ExportErrorCode code;
    public final Uri uri;

    public SourceException(ExportErrorCode code, Uri uri, Exception cause) {
        super(code + " " + uri, cause);
        this.code = code;
        this.uri = uri;
    }
}
