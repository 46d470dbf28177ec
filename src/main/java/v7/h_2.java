package v7;

/**
 * A menu that follows the timeline.
 */
public interface h_2 {
    void a(boolean playing);

    void b(float fraction);
}
