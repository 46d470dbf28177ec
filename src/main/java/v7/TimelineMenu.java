package v7;

/**
 * A menu that follows the timeline.
 */
public interface TimelineMenu {
    void a(boolean playing);

    void b(float fraction);
}
