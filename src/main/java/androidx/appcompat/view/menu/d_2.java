package androidx.appcompat.view.menu;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.viewer.ImageItem;

/**
 * View attach listeners; kind chooses the case. Case 2: a viewer picture that leaves the window
 * stops its animated image.
 */
public final class d_2 implements View.OnAttachStateChangeListener {
    public final Object a;
    public final int kind;

    public d_2(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        switch (kind) {
            default: {
                Drawable drawable = ((ImageItem) a).imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                }
            }
        }
    }
}
