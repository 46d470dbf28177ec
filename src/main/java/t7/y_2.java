package t7;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Sticker menu of the video editor.
 */
public final class y_2 extends MenuFragment<VideoEditActivity> {
    public boolean enabled = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.video_sticker_pick_fragment;
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.closeMenu();
    }

    // lets stickers be picked again
    public final void p(boolean value) {
        enabled = value;
    }
}
