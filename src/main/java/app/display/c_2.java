package app.display;

/**
 * Sets up the views of an editor once its layout is set.
 */
public interface c_2 {
    b0_2 M0();
}
