package d7;

/**
 * Receives the progress of a video export.
 */
public interface b_2 {
}
