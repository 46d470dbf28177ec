package preview;

/**
 * Marks a screen that hosts item previews; a preview controller drops its results once the screen
 * is destroyed.
 */
public interface PreviewListener {
    boolean isActivityDestroyed();
}
