package c7;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Effect timeline menu of the video editor.
 */
public final class p_2 extends MenuFragment<VideoEditActivity> {
    @Override
    protected int getLayoutResId() {
        return R.layout.video_effect_edit_fragment;
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.refreshControls();
    }
}
