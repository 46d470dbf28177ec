package app.style;

/**
 * The activity that hosts the collage editor's tool panels.
 */
public interface EditHost {
}
