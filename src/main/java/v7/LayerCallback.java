package v7;

/**
 * Host of the layer overlay menu.
 */
public interface LayerCallback {
}
