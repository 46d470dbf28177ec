package l3;

import com.calvotor.style.daguerre.filter.BitmapRender;

import m3.RenderCallback;
import rendering.RenderFrame;

/**
 * Frees the native renderer's frame buffers, so the effect screen starts and ends with none held.
 * Without the native renderer there are none.
 */
public final class EffectRenderer implements RenderCallback {
    @Override
    public void render(RenderFrame frame) {
        if (frame.gpuEnabled) {
            BitmapRender.releaseFrameBuffers();
        }
    }
}
