package com.calvotor.style.daguerre.widget;

import p2.ResultCallback;

/**
 * Receives a preview bitmap from its request. fromCache is set when the bitmap is the one the
 * view already held, drawn again.
 */
public abstract class ThumbnailCallback {
    public boolean fromCache;

    public abstract void onBitmapReady(Object result, ResultCallback request);
}
