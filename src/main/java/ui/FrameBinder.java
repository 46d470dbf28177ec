package ui;

import android.widget.FrameLayout;

/**
 * Brings a grid cell's marks up to date with what it shows.
 */
public interface FrameBinder {
    void updateVisibility(FrameLayout container);
}
