/*
 * Glide target for one filter preview thumbnail. It shows the bitmap only if the view's current
 * request id still equals the one it was created with, and caches the bitmap on the view unless
 * skipCache is set.
 */
package com.calvotor.style.daguerre.filter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.utils.PhotoAsset;
import com.calvotor.style.daguerre.widget.ThumbnailCallback;

import com.bumptech.glide.request.transition.Transition;

public final class PreviewImageCallback extends ThumbnailCallback {
    private final ImageView view;
    private final int requestId;

    public PreviewImageCallback(ImageView view, int requestId) {
        super();
        this.view = view;
        this.requestId = requestId;
    }

    @Override
    public final void onResourceReady(Object resource, Transition callback) {
        Bitmap bitmap = (Bitmap) resource;
        // Ignore results of requests that were replaced in the meantime.
        if (!PhotoAsset.isStaleRequest(view, R.id.tag_key_filter_preview_req_id, requestId)) {
            if (!skipCache) {
                // The cached bitmap is what bindItem passes to the next preview load for this
                // view.
                view.setTag(R.id.tag_key_filter_preview_image, bitmap);
            }
            view.setImageBitmap(bitmap);
            // Clearing the request tags marks the view as having no load in progress.
            PhotoAsset.clearRequest(view, R.id.tag_key_filter_preview_req, R.id.tag_key_filter_preview_req_id);
        }
    }
}
