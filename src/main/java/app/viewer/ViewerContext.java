package app.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.anim.AnimatorHolder;

import com.github.ielse.imagewatcher.ImageWatcher;

/**
 * A full-screen viewer: the ImageWatcher laid over a screen, a progress bar while its picture loads.
 * The picture grows from where the screen shows it, zooms in and out on a double tap and goes back
 * to its place when closed.
 */
public final class ViewerContext {
    public final ImageWatcher imageWatcher;
    public final ProgressBar progressBar;

    public ViewerContext(ImageWatcher imageWatcher) {
        this.imageWatcher = imageWatcher;
        progressBar = new ProgressBar(imageWatcher.getContext());
        imageWatcher.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void notifyLoadState(int position, boolean loading, boolean noDrawable) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Puts the item's view over the picture from shows, in its place and size, as its origin state */
    public void show(ImageItem item, ImageView from) {
        ImageView view = item.imageView;
        int[] watcherAt = new int[2], fromAt = new int[2];
        imageWatcher.getLocationInWindow(watcherAt);
        from.getLocationInWindow(fromAt);
        RectF shown = new RectF(0, 0, from.getWidth() - from.getPaddingLeft() - from.getPaddingRight(),
                from.getHeight() - from.getPaddingTop() - from.getPaddingBottom());
        if (from.getDrawable() != null) {
            shown.set(from.getDrawable().getBounds());
            from.getImageMatrix().mapRect(shown);
        }
        ViewState origin = new ViewState(ViewState.stateOrigin);
        origin.width = Math.round(shown.width());
        origin.height = Math.round(shown.height());
        origin.translationX = fromAt[0] - watcherAt[0] + from.getPaddingLeft() + shown.left;
        origin.translationY = fromAt[1] - watcherAt[1] + from.getPaddingTop() + shown.top;
        origin.scaleX = 1f;
        origin.scaleY = 1f;
        origin.alpha = 1f;
        view.setTag(ViewState.stateOrigin, origin);
        imageWatcher.addView(view, new FrameLayout.LayoutParams(origin.width, origin.height));
        ViewState.applyState(view, ViewState.stateOrigin);
        GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(view);
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /** Twice the size, or back to the fitted size when zoomed in */
    public void zoom(ImageView view) {
        ViewState scaled = ViewState.captureState(ViewState.stateTouchScale, view);
        float scale = view.getScaleX() > 1f ? 1f : 2f;
        scaled.scaleX = scale;
        scaled.scaleY = scale;
        start(ViewState.animateTo(ViewState.stateTouchScale, view), null);
    }

    /** Animates the item back to its origin, then takes the viewer off the screen and runs closed */
    public void close(ImageItem item, Runnable closed) {
        start(ViewState.animateTo(ViewState.stateOrigin, item.imageView), () -> {
            ((ViewGroup) imageWatcher.getParent()).removeView(imageWatcher);
            closed.run();
        });
    }

    static void start(AnimatorHolder holder, Runnable end) {
        if (holder.animator == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        if (end != null) {
            holder.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        holder.animator.start();
    }
}
