package util;

import android.view.View;
import android.view.Window;

public final class UiUtils {
    /**
     * Colours the navigation bar; the light style asks for dark buttons on it.
     */
    public static void setNavigationBarStyle(Window window, NavStyle style, int color) {
        window.setNavigationBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (style == NavStyle.NAV_STYLE_LIGHT) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
