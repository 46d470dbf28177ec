/*
 * The two navigation bar styles that UiUtils.setNavigationBarStyle tells apart.
 */
package util;

public enum NavStyle {
    NAV_STYLE_DARK,
    NAV_STYLE_LIGHT
}
