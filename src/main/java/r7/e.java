package r7;

/**
 * Host of the music menu.
 */
public interface e {
    void L(boolean value);
}
