package app.anim;

import android.animation.ValueAnimator;

/**
 * An animator made for a caller, null when there is nothing to animate. Kind 24 holds a view-state
 * animation (ViewState.animateTo).
 */
public final class AnimatorHolder {
    public final int kind;
    public final boolean started;
    public ValueAnimator animator;

    public AnimatorHolder(int kind, boolean started) {
        this.kind = kind;
        this.started = started;
    }
}
