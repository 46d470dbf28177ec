/*
 * Waits for the first layout pass that gives the preview a real size. It then unregisters itself,
 * stores the preview's bounds and refreshes the controls. Last, it starts a Glide load of the
 * asset, whose bitmap becomes sourceBitmap and triggers a preview render. The activity is held
 * weakly, so a closed screen is skipped.
 */
package l3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvotor.style.daguerre.effect.EffectActivity;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.widget.RatioImageView;

import java.lang.ref.WeakReference;

/**
 * Once the preview is laid out: takes its rect for the controls, and loads the photo at the
 * screen's width as the source of every render.
 */
public final class ViewportListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WeakReference<EffectActivity> activityRef;
    public final int width;

    public ViewportListener(WeakReference<EffectActivity> activityRef, int width) {
        this.activityRef = activityRef;
        this.width = width;
    }

    @Override
    public void onGlobalLayout() {
        EffectActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        RatioImageView preview = activity.previewImage;
        // A zero size means the preview is not laid out yet, so the listener stays registered and
        // tries again on the next pass.
        if (preview.getWidth() == 0 || preview.getHeight() == 0) {
            return;
        }
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.previewRect = new CGRect(preview.getLeft(), preview.getTop(), preview.getWidth(), preview.getHeight());
        activity.updateControls();

        // Glide's override with one size bounds the load to width by width pixels.
        Glide.with(activity).asBitmap().load(activity.asset.getUri()).override(width).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The reference is read again here, because the screen may be gone by the time the
                // bitmap arrives.
                EffectActivity current = activityRef.get();
                if (current != null) {
                    current.sourceBitmap = bitmap;
                    current.renderPreview(false);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
