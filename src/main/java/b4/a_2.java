package b4;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Helper of the video editor: without a menu it holds the playhead tracker (c); with a menu it
 * closes that menu on back.
 */
public final class a_2 {
    public final VideoEditActivity a;
    public final MenuFragment b;
    public final Object c;

    public a_2(VideoEditActivity activity) {
        a = activity;
        b = null;
        c = new a2.m0_2(activity);
    }

    public a_2(VideoEditActivity activity, MenuFragment menu, int kind) {
        a = activity;
        b = menu;
        c = null;
    }

    // closes the menu as its cancel button would
    public final void b() {
        if (b instanceof y7.TrimFragment) {
            a.applyTagEdit(true);
        } else if (b instanceof y7.TransformFragment) {
            ((y7.TransformFragment) b).onMenuClosed(true);
        } else if (b instanceof z7.FilterFragment) {
            ((z7.FilterFragment) b).onMenuClosed(true);
        } else if (b instanceof m7.BackgroundFragment) {
            ((m7.BackgroundFragment) b).onMenuClosed(true);
        } else if (b instanceof r7.MusicFragment) {
            ((r7.MusicFragment) b).onMenuClosed(true);
        } else {
            a.closeMenu();
        }
    }
}
