package y7;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

/**
 * Trim menu of the video editor: the clip's thumbnails with its kept range; confirm applies the
 * range, cancel drops it.
 */
public final class b_2 extends MenuFragment<VideoEditActivity> {
    @Override
    protected int getLayoutResId() {
        return R.layout.trim_fragment;
    }

    @Override
    protected void onMenuClosed(boolean canceled) {
        callback.applyTagEdit(canceled);
    }

    // fills the strip with the clip's thumbnails
    public final void setThumbnails(Bitmap[] bitmaps) {
        View root = getView();
        if (root == null) return;
        LinearLayout list = root.findViewById(R.id.thumb_list_view);
        list.removeAllViews();
        for (Bitmap bitmap : bitmaps) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(bitmap);
            list.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
