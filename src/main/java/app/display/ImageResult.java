package app.display;

/**
 * A value, or the error that kept it from being made.
 */
public final class ImageResult {
    public final Object value;
    public final Exception error;

    public ImageResult(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }
}
