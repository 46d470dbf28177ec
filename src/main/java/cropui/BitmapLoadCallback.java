package cropui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.IntentCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.crop.ImageCropActivity;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.math.CGSize;

/**
 * Shows the loaded photo on the crop screen and puts the crop frame on it: the crop the tile has
 * (extra "crop", normalized), else the whole photo, with a free ratio.
 */
public final class BitmapLoadCallback extends CustomTarget<Bitmap> {
    public final ImageCropActivity activity;

    public BitmapLoadCallback(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        ImageView imageView = activity.imageView;
        imageView.setImageBitmap(bitmap);
        // Where fitCenter draws the bitmap inside the image view, in the crop container.
        float scale = Math.min((float) imageView.getWidth() / bitmap.getWidth(),
                (float) imageView.getHeight() / bitmap.getHeight());
        CGRect rect = activity.getTempRect();
        rect.width = bitmap.getWidth() * scale;
        rect.height = bitmap.getHeight() * scale;
        rect.originX = imageView.getLeft() + (imageView.getWidth() - rect.width) / 2f;
        rect.originY = imageView.getTop() + (imageView.getHeight() - rect.height) / 2f;
        CGRect crop = IntentCompat.getParcelableExtra(activity.getIntent(), "crop", CGRect.class);
        activity.maskView.configure(rect, crop, new CGSize(0f, 0f));
        activity.selectRatio(activity.findViewById(R.id.ratio_free));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
