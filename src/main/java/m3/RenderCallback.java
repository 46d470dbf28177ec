package m3;

import rendering.RenderFrame;

/**
 * Work for the render thread; it is given the thread's frame state.
 */
public interface RenderCallback {
    void render(RenderFrame frame);
}
