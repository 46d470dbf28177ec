package v7;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Layer overlay menu of the video editor: the list of text and sticker layers.
 */
public final class g_2 extends MenuFragment<VideoEditActivity> {
    public RecyclerView j;
    public int selected = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.free_layers_fragment;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        j = binding.getRoot().findViewById(R.id.free_layer_list);
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.refreshControls();
    }

    // marks the layer at index as selected, -1 for none
    public final void w(int index) {
        selected = index;
    }
}
