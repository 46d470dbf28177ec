package effectstack;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The filters applied to a photo, in order, rendered as one GPUImage filter group.
 */
public class EffectStack extends GPUImageFilterGroup {
    public final List<EffectNode> nodes;

    public EffectStack(List<EffectNode> nodes) {
        super(new ArrayList<GPUImageFilter>());
        this.nodes = nodes;
        for (EffectNode node : nodes) {
            addFilter(node.renderer);
        }
    }
}
