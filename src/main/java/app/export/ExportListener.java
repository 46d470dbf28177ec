package app.export;

/**
 * The screen an export is made for; its transcoders read the edit from it.
 */
public interface ExportListener {
}
