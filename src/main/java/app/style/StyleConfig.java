package app.style;

import android.app.Activity;

import com.calvotor.style.daguerre.utils.PhotoAsset;

/**
 * How one set of StyleImageTargets renders once loaded: the first count images are the photos,
 * squared to targetSize, and the rest the style's resource images.
 */
public final class StyleConfig {
    public final int count;
    public final int targetSize;
    public final PhotoAsset[] assets;
    public final Activity activity;
    public final StyleRequest request;

    public StyleConfig(int count, int targetSize, PhotoAsset[] assets, Activity activity, StyleRequest request) {
        this.count = count;
        this.targetSize = targetSize;
        this.assets = assets;
        this.activity = activity;
        this.request = request;
    }
}
