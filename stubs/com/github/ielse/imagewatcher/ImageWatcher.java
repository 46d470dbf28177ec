// Stand-in for the ImageWatcher image-viewer library (not served): the full-screen layer the viewer's pictures lie in,
// with only the members the app calls: its width (j) and height (o), and b, which animates a picture to a state.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.anim.AnimatorHolder;
import app.viewer.ViewState;

public class ImageWatcher extends FrameLayout {
    /** The viewer's width and height, once laid out */
    public int j;
    public int o;

    public ImageWatcher(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        j = w;
        o = h;
    }

    /** Animates view from how it is now to state */
    public void b(ImageView view, ViewState state) {
        AnimatorHolder holder = ViewState.animateTo(state.key, view);
        if (holder.animator != null) {
            holder.animator.start();
        }
    }
}
