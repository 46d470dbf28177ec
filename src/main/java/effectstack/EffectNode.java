package effectstack;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One step of an effect stack.
 */
public class EffectNode {
    public final GPUImageFilter renderer;

    public EffectNode(GPUImageFilter renderer) {
        this.renderer = renderer;
    }
}
