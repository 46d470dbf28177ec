package app.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.x_2;

import com.calvotor.style.daguerre.utils.PhotoAsset;

import java.lang.ref.WeakReference;

/**
 * One render of a style over the photos: what StyleImageTarget collects and StyleApplyTask draws.
 */
public final class StyleRequest {
    public final Context context;
    /** Null when no style of the list has the frame shown. */
    public final StyleDescriptor style;
    public final PhotoAsset[] photos;
    /** The style's resource images (0 for none), decoded at most maxSize on a side. */
    public final x_2 styleResources;
    public final int maxSize;
    /** The request is dropped once this view's tag under tag_key_style_id is no longer styleTag. */
    public final WeakReference<View> viewRef;
    public final Object styleTag;
    /** Tagged with the render's sequence number in the queue. */
    public final View renderView;
    /** The views that show the rendered photos, by slot. */
    public final ImageView[] views;

    public StyleRequest(Context context, StyleDescriptor style, PhotoAsset[] photos, x_2 styleResources, int maxSize,
                        View view, Object styleTag, View renderView, ImageView[] views) {
        this.context = context;
        this.style = style;
        this.photos = photos;
        this.styleResources = styleResources;
        this.maxSize = maxSize;
        viewRef = new WeakReference<>(view);
        this.styleTag = styleTag;
        this.renderView = renderView;
        this.views = views;
    }
}
