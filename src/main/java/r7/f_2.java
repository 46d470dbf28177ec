package r7;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Music menu of the video editor.
 */
public final class f_2 extends MenuFragment<VideoEditActivity> {
    @Override
    protected int getLayoutResId() {
        return R.layout.music_fragment;
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.L(canceled);
    }
}
