/*
 * Serves as one image-load target for three uses, chosen by the constructor that set mode. Mode 0
 * stores a loaded Bitmap as a SourceTag thumbnail and runs a Runnable, which also runs on failure.
 * Mode 1 applies a loaded Drawable as a view's background, or white on failure. Mode 2, the
 * default branch, shows a Drawable in an image viewer item, sizing and positioning it and
 * reporting load state. onLoadStarted, onLoadFailed and onResourceReady each switch on mode.
 */
package app.collage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import app.share.ShareHolder;
import app.target.BaseTarget;
import app.viewer.ImageItem;
import app.viewer.ViewState;
import app.viewer.ViewerContext;

import com.github.ielse.imagewatcher.ImageWatcher;
import com.github.ielse.imagewatcher.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.daguerre.activity.ShareActivity;
import com.calvotor.style.daguerre.style.BackgroundInfo;
import com.calvotor.daguerre.model.SourceTag;

public final class ImageLoadCallback extends BaseTarget {

    /**
     * Holds 0, 1 or 2 and decides which types the callbacks cast target and payload to.
     */
    public final int mode;
    public final Object target;
    public final Object payload;

    public ImageLoadCallback(SourceTag tag, int w, int h, Runnable r) {
        super(w, h);
        mode = 0;
        target = r;
        payload = tag;
    }

    public ImageLoadCallback(ShareHolder shareActivityState, ImageItem imageItem) {
        super(1);
        mode = 2;
        target = imageItem;
        payload = shareActivityState;
    }

    public ImageLoadCallback(View bg, BackgroundInfo bgInfo) {
        super(1);
        mode = 1;
        target = bg;
        payload = bgInfo;
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        switch (mode) {
            case 0:
                ((Runnable) target).run();
                break;
            case 1:
                ((View)target).setBackgroundColor(Color.WHITE);
                break;
            default:
            {
                ImageItem imageItem = (ImageItem) target;
                ((ShareActivity) ((ShareHolder) payload).activity).imageView.getDrawable();
                // Passes false where onLoadStarted passes true, and as the last flag whether the
                // image view still has no drawable.
                imageItem.viewerContext.notifyLoadState(imageItem.position, false, imageItem.imageView.getDrawable() == null);
            }
        }
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        switch (mode) {
            // Modes 0 and 1 fall back to the base class behaviour.
            case 0:
                super.onLoadStarted(drawable);
            break;
            case 1:
                super.onLoadStarted(drawable);
            break;
            default:
            {
                ImageItem imageItem = (ImageItem) target;
                ((ShareActivity) ((ShareHolder) payload).activity).imageView.getDrawable();
                imageItem.viewerContext.notifyLoadState(imageItem.position, true, false);
            }
        }
    }

    @Override
    public final void onResourceReady(Object resource, Transition loadInfo) {
        switch (mode) {
            case 0:
                ((SourceTag)payload).thumbnail = (Bitmap)resource;
                ((Runnable)target).run();
                break;
            case 1:
                EditActivity.applyBackground((View)target, (BackgroundInfo)payload, (Drawable)resource);
                break;
            default:
            {
                Drawable drawable = (Drawable) resource;
                ImageItem imageItem = (ImageItem) target;
                ImageView imageView = imageItem.imageView;
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                float imageScreenRatio = ((float) intrinsicWidth * 1.0f / (float) intrinsicHeight);
                ViewerContext viewerContext = imageItem.viewerContext;
                ImageWatcher parentFrameLayout = viewerContext.imageWatcher;
                int v_width = parentFrameLayout.j;
                int v_height = parentFrameLayout.o;
                float projectScreenRatio = ((float) v_width * 1.0f / (float) v_height);
                int itemViewHeight;
                int translationY;
                // Both branches size the view to the viewer width at the image's aspect ratio;
                // only images wider than the viewer ratio are centred vertically. In a 1080x1920
                // viewer, a 2000x1000 image gets height 540 and offset 690, while a 1000x3000
                // image gets 3240 and stays at the top.
                if (imageScreenRatio > projectScreenRatio) {
                    itemViewHeight = (int) ((float) v_width * 1.0f / (float) intrinsicWidth * (float) intrinsicHeight);
                    translationY = (v_height - itemViewHeight) / 2;
                    imageView.setTag(R.id.image_orientation, "horizontal");
                } else {
                    itemViewHeight = (int) ((float) v_width * 1.0f / (float) intrinsicWidth * (float) intrinsicHeight);
                    translationY = 0;
                    imageView.setTag(R.id.image_orientation, "vertical");
                }
                imageView.setImageDrawable(drawable);
                viewerContext.notifyLoadState(imageItem.position, false, false);
                // Reuses the view's stateDefault snapshot, keeping the captured scale and alpha
                // but replacing size and translation with the computed layout.
                ViewState viewState = ViewState.captureState(ViewState.stateDefault, imageView);
                viewState.width = v_width;
                viewState.height = itemViewHeight;
                viewState.translationX = 0;
                viewState.translationY = translationY;
                // Without an animated transition, the state is applied at once and the view fades
                // in from transparent.
                if (imageItem.animateTransition) {
                    viewerContext.imageWatcher.b(imageView, viewState);
                } else {
                    ViewState.applyState(imageView, viewState.key);
                    imageView.setAlpha(0.0f);
                    imageView.animate().alpha(1.0f).start();
                }

                imageView.addOnAttachStateChangeListener(new androidx.appcompat.view.menu.d_2(imageItem, 2));

                // Starts animated drawables that are not already running.
                if ((drawable = imageView.getDrawable()) instanceof Animatable) {
                    Animatable animatable = (Animatable) drawable;
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                }
            }
        }
    }

}
