/*
 * Moves a view between two ViewState snapshots as an animator runs. Translation, scale and alpha
 * are interpolated linearly by the animated fraction, and the layout size is interpolated too when
 * both dimensions change.
 */
package app.viewer;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class ViewStateUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final View view;
    public final ViewState from;
    public final ViewState to;

    public ViewStateUpdater(View view, ViewState from, ViewState to) {
        this.view = view;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; at 0.25, a translation from 0 to 100 gives 25.
        float value = (Float) valueAnimator.getAnimatedValue();
        ViewState from = this.from;
        float startX = from.translationX;
        ViewState to = this.to;
        float tx = startX + (to.translationX - startX) * value;
        View view = this.view;
        view.setTranslationX(tx);
        float startY = from.translationY;
        view.setTranslationY(startY + (to.translationY - startY) * value);
        float startScaleX = from.scaleX;
        view.setScaleX(startScaleX + (to.scaleX - startScaleX) * value);
        float startScaleY = from.scaleY;
        view.setScaleY(startScaleY + (to.scaleY - startScaleY) * value);
        float startAlpha = from.alpha;
        view.setAlpha(startAlpha + (to.alpha - startAlpha) * value);
        // Size is interpolated only when both width and height differ and the target size is
        // non-zero; at 0.5, a width going from 100 to 300 gives 200.
        if (from.width != to.width && from.height != to.height && to.width != 0 && to.height != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int width = from.width;
            layoutParams.width = (int) (((to.width - width) * value) + width);
            ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
            int height = from.height;
            layoutParams2.height = (int) (((to.height - height) * value) + height);
            view.requestLayout();
        }
    }
}
