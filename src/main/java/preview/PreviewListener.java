package preview;

/**
 * Marks a screen that hosts item previews.
 */
public interface PreviewListener {
}
