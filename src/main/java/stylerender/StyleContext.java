package stylerender;

import app.collage.CollageLayout;

/**
 * What a style renders: its mode, its background and the layout whose tiles hold the photos.
 */
public class StyleContext {
    public final int mode;
    public final Background background;
    public final CollageLayout layout;

    public StyleContext(int mode, Background background, CollageLayout layout) {
        this.mode = mode;
        this.background = background;
        this.layout = layout;
    }

    /**
     * The background's type and values as style.BackgroundInfo holds them: a colour, two gradient
     * colours, a blur radius, or an image resource.
     */
    public static class Background {
        public static final int SOLID_COLOR = 0, GRADIENT = 1, BLUR = 2, PATTERN = 3, IMAGE = 4;

        public final int type, value, extra;

        public Background(int type, int value, int extra) {
            this.type = type;
            this.value = value;
            this.extra = extra;
        }
    }
}
