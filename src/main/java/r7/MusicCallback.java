package r7;

/**
 * Host of the music menu.
 */
public interface MusicCallback {
    void L(boolean value);
}
