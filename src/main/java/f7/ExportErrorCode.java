/*
 * Reasons a source clip cannot be used; SourceException carries one together with the clip's Uri.
 */
package f7;

public enum ExportErrorCode {
    NO_VIDEO_TRACK,
    SOURCE_UNREADABLE
}
