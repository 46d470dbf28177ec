package p2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvotor.style.daguerre.filter.BitmapRender;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.widget.ThumbnailCallback;

import effectstack.EffectStack;
import m3.RenderCallback;
import render.RenderScheduler;
import rendering.RenderFrame;

/**
 * One preview request: the photo as Glide loads it is drawn with params on the render thread, into
 * the cached bitmap when that has its size, and handed to the callback on the main thread.
 * Clearing it through Glide cancels it.
 */
public final class ResultCallback extends CustomTarget<Bitmap> implements RenderCallback {
    public final FilterParams params;
    public final Bitmap cache;
    public final ThumbnailCallback callback;
    public final EffectStack[] effectStack = new EffectStack[1];
    public volatile boolean canceled;
    public Bitmap source;

    public ResultCallback(FilterParams params, Bitmap cache, ThumbnailCallback callback) {
        this.params = params;
        this.cache = cache;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        source = resource;
        RenderScheduler.getInstance().schedule(this);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        canceled = true;
    }

    @Override
    public void render(RenderFrame frame) {
        if (canceled) {
            return;
        }
        Bitmap output = cache != null && cache != source && cache.getWidth() == source.getWidth()
                && cache.getHeight() == source.getHeight() ? cache : null;
        Bitmap result = BitmapRender.renderFilter(frame, source, output, params, effectStack);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) {
                callback.fromCache = result == cache;
                callback.onBitmapReady(result, this);
            }
        });
    }
}
