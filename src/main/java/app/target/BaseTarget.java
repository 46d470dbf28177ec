package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * A Glide target for the app's loads, at a given size or at the resource's own size.
 */
public abstract class BaseTarget extends CustomTarget<Object> {

    public BaseTarget(int width, int height) {
        super(width, height);
    }

    /** At the resource's own size; kind tells the loads apart */
    public BaseTarget(int kind) {
        super();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
