package z7;

/**
 * Host of the filter menu.
 */
public interface d_2 {
    void C0(boolean apply);

    void t(float level);

    float v0(int index);
}
