/*
 * Dialog click listener: type 0 treats the target as the video effect picker and starts the pro
 * promo screen from the picker's activity, with type "video_effect" and the effect's index. Other
 * types do nothing.
 */
package edit;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.calvotor.style.daguerre.effect.VideoEffectPickFragment;

import launch.ActivityLauncher;

/**
 * The pro button of an unlock dialog, by case. Case 0: the subscription screen, told which video
 * effect asked for it.
 */
public final class SelectItemAction implements DialogInterface.OnClickListener {
    private final int type;
    private final Object target;
    private final int index;

    /**
     * The index is passed on unchanged as the "index" extra; the dialog and the pressed button are
     * not read.
     */
    public SelectItemAction(int type, Object target, int index) {
        this.type = type;
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                VideoEffectPickFragment fragment = (VideoEffectPickFragment) target;
                // Built on the fragment's activity field, so the picker must still hold an
                // activity when the button is pressed.
                Intent intent = new Intent(fragment.activity, ProPromoActivity.class);
                intent.putExtra("type", "video_effect");
                intent.putExtra("index", index);
                ActivityLauncher.startActivity(fragment.activity, intent);
                return;
            }
        }
    }
}
