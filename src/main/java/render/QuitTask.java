package render;

/**
 * Ends the render thread that takes it.
 */
public final class QuitTask extends RenderCallback {
    @Override
    public void run() {
    }
}
