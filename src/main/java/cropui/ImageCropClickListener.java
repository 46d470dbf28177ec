package cropui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.crop.CropMaskView;
import com.calvotor.style.daguerre.crop.ImageCropActivity;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.math.CGSize;

import app.display.AppUtils;
import common.AspectRatios;

/**
 * Crop screen clicks: 0 a ratio button, 1 the menu's cancel and confirm.
 */
public final class ImageCropClickListener implements View.OnClickListener {
    public final ImageCropActivity activity;
    public final int id;

    public ImageCropClickListener(ImageCropActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0: {
                CropMaskView maskView = activity.maskView;
                // Before the photo is laid out there is no image rect to fit the ratio into.
                if (!maskView.getReady()) {
                    return;
                }
                CGSize aspect = AspectRatios.sizes[AppUtils.indexOf(AspectRatios.viewIds, v.getId())];
                CGRect crop = null;
                // Free (0 x 0) keeps the crop and unlocks its shape; a ratio takes the largest
                // crop of that shape in the middle of the photo.
                if (aspect.width > 0f) {
                    CGRect image = activity.getTempRect();
                    float width = Math.min(1f, aspect.width / aspect.height * image.height / image.width);
                    float height = Math.min(1f, aspect.height / aspect.width * image.width / image.height);
                    crop = new CGRect((1f - width) / 2f, (1f - height) / 2f, width, height);
                }
                maskView.configure(activity.getTempRect(), crop, aspect);
                activity.selectRatio(v);
                break;
            }
            case 1:
                if (v.getId() == R.id.menu_confirm) {
                    Intent data = new Intent();
                    data.putExtra("crop", activity.maskView.getCropRect());
                    activity.setResult(Activity.RESULT_OK, data);
                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
                break;
            default:
                break;
        }
    }
}
