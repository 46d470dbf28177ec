package z7;

/**
 * Host of the filter menu.
 */
public interface VideoFilterCallback {
    void C0(boolean apply);

    void t(float level);

    float v0(int index);
}
