package v7;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Text menu of the video editor.
 */
public final class m_2 extends MenuFragment<VideoEditActivity> {
    @Override
    protected int getLayoutResId() {
        return R.layout.text_fragment;
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.z();
    }
}
