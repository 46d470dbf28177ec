package stylerender;

import app.collage.CollageLayout;

import com.calvotor.style.daguerre.style.BackgroundInfo;

/**
 * What a style renders: its mode, its background and the layout whose tiles hold the photos.
 */
public class StyleContext {
    public final int mode;
    public final BackgroundInfo background;
    public final CollageLayout layout;

    public StyleContext(int mode, BackgroundInfo background, CollageLayout layout) {
        this.mode = mode;
        this.background = background;
        this.layout = layout;
    }
}
