package app.style;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.calvotor.style.daguerre.activity.EditActivity;

import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.filter.BitmapRender;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import effectstack.EffectStack;
import render.RenderCallback;
import render.RenderScheduler;
import rendering.RenderFrame;

/**
 * Renders the photos of a style request on the render thread, each through the style's filter for
 * its slot and back at its own aspect (its size), and shows them in the request's views while the
 * request is still the chosen one.
 */
public final class StyleApplyTask extends RenderCallback {
    public final StyleRequest request;
    public final Bitmap[] sources;
    public final CGSize[] sizes;
    public final Bitmap[] resources;
    /** True when a photo failed to load and its slot holds the fallback image. */
    public final boolean isRetake;

    public StyleApplyTask(StyleRequest request, Bitmap[] sources, CGSize[] sizes, Bitmap[] resources, boolean isRetake) {
        this.request = request;
        this.sources = sources;
        this.sizes = sizes;
        this.resources = resources;
        this.isRetake = isRetake;
    }

    @Override
    public void run() {
        RenderFrame frame = ((RenderScheduler) Thread.currentThread()).frame;
        int[] filters = request.style != null ? request.style.filterTypes : null;
        Bitmap[] results = new Bitmap[sources.length];
        for (int i = 0; i < sources.length; i++) {
            FilterParams params = new FilterParams();
            if (filters != null && i < filters.length) {
                params.filterType = filters[i];
            }
            // No filter gives the source itself; a filter goes through the GL pass.
            Bitmap bitmap = BitmapRender.renderFilter(frame, sources[i], null, params, new EffectStack[1]);
            results[i] = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(sizes[i].width)),
                    Math.max(1, Math.round(sizes[i].height)), true);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PhotoAsset.isStale(request.viewRef.get(), R.id.tag_key_style_id, request.styleTag)) {
                return;
            }
            for (int i = 0; i < results.length && i < request.views.length; i++) {
                // the collage editor draws each tile's own crop, retouch and filter over it
                if (request.context instanceof EditActivity) {
                    ((EditActivity) request.context).setTilePhoto(i, results[i]);
                } else {
                    request.views[i].setImageBitmap(results[i]);
                }
            }
        });
    }
}
