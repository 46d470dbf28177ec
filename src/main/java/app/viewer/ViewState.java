/*
 * Records a view's size, translation, scale and alpha as ViewState objects stored in the view's
 * tags, one per resource-id key. captureState fills a snapshot from the view, getState reads one,
 * and applyState writes one back to an ImageView. animateTo builds a 200 ms animator that moves
 * the view from its current values to a stored state through ViewStateUpdater.
 */
package app.viewer;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import app.anim.AnimatorHolder;

import com.github.ielse.imagewatcher.R;

public final class ViewState {

    public int width;
    public int height;
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
    public float alpha;
    public final int key;

    public ViewState(int key) {
        this.key = key;
    }

    /**
     * Always returns a holder, whose animator is null when the view is null or has no state under
     * key.
     */
    public static AnimatorHolder animateTo(int key, View view) {
        ValueAnimator animator = null;
        if (view != null) {
            ViewState current = captureState(stateCurrent, view);
            // A view with zero size takes its width and height from its stateOrigin snapshot, if
            // one exists.
            if (current.width == 0 && current.height == 0) {
                ViewState from = getState(stateOrigin, view);
                if (from != null) {
                    current.width = from.width;
                    current.height = from.height;
                }
            }

            ViewState to = getState(key, view);
            if (to != null) {
                animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
                animator.addUpdateListener(new ViewStateUpdater(view, current, to));
            }
        }
        AnimatorHolder holder = new AnimatorHolder(24, false);
        holder.animator = animator;
        return holder;
    }

    public static void applyState(ImageView imageView, int key) {
        ViewState state = getState(key, imageView);
        if (state != null) {
            imageView.setTranslationX(state.translationX);
            imageView.setTranslationY(state.translationY);
            imageView.setScaleX(state.scaleX);
            imageView.setScaleY(state.scaleY);
            imageView.setAlpha(state.alpha);
            // Layout params are changed and a layout requested only when the size differs.
            if (imageView.getLayoutParams().width != state.width ||
                    imageView.getLayoutParams().height != state.height) {
                imageView.getLayoutParams().width = state.width;
                imageView.getLayoutParams().height = state.height;
                imageView.requestLayout();
            }
        }
    }

    /**
     * Returns null for a null view; an existing snapshot under key is updated in place, so earlier
     * references to it see the new values.
     */
    public static ViewState captureState(int key, View view) {
        if (view == null)
            return null;
        ViewState state = getState(key, view);
        if (state == null) {
            state = new ViewState(key);
            view.setTag(key, state);
        }
        state.width = view.getWidth();
        state.height = view.getHeight();
        state.translationX = view.getTranslationX();
        state.translationY = view.getTranslationY();
        state.scaleX = view.getScaleX();
        state.scaleY = view.getScaleY();
        state.alpha = view.getAlpha();
        return state;
    }

    public static ViewState getState(int key, View view) {
        if (view == null) {
            return null;
        }
        // Throws ClassCastException if something other than a ViewState is tagged under key.
        return view.getTag(key) != null ? (ViewState) view.getTag(key) : null;
    }

    /**
     * Tag keys for the snapshots; each is a resource id, as View.setTag(int, Object) requires.
     */
    public static final int stateOrigin = R.id.state_origin;
    public static final int stateThumb = R.id.state_thumb;
    public static final int stateDefault = R.id.state_default;
    public static final int stateCurrent = R.id.state_current;
    public static final int stateTemp = R.id.state_temp;
    public static final int stateTouchDrag = R.id.state_touch_drag;
    public static final int stateExit = R.id.state_exit;
    public static final int stateTouchScale = R.id.state_touch_scale;
}
