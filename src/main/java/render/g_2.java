package render;

/**
 * Processes the frames of the video view.
 */
public interface g_2 {
}
