package com.calvotor.style.daguerre.widget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a filtered preview from PhotoAsset.loadFilterPreview.
 */
public abstract class ThumbnailCallback {
    // true when the preview was drawn into the bitmap handed in for reuse, which its owner has
    public boolean skipCache;

    public abstract void onResourceReady(Object resource, Transition callback);
}
