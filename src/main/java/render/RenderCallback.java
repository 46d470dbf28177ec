package render;

/**
 * A task for the render thread; higher priorities matter first.
 */
public abstract class RenderCallback implements Runnable {
    public int priority;
}
