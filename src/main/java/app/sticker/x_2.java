package app.sticker;

/**
 * Host of the sticker menu.
 */
public interface x_2 {
}
