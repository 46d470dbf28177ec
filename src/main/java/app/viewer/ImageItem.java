package app.viewer;

import android.widget.ImageView;

/**
 * One picture of the viewer: its place in the viewer's list, its view, and whether it animates in
 * from where the page shows it.
 */
public final class ImageItem {
    public final ViewerContext viewerContext;
    public final int position;
    public final ImageView imageView;
    public final boolean animateTransition;

    public ImageItem(ViewerContext viewerContext, int position, ImageView imageView, boolean animateTransition) {
        this.viewerContext = viewerContext;
        this.position = position;
        this.imageView = imageView;
        this.animateTransition = animateTransition;
    }
}
