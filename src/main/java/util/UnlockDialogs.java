/*
 * Builds the unlock dialog without showing it, so the caller decides when to show it.
 */
package util;

import androidx.appcompat.app.AlertDialog;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.BaseEditActivity;

import edit.ItemCallback;
import edit.SelectItemAction;
import effects.VideoEffect;
import unlock.PreviewController;

/**
 * The dialog a locked item opens: pro, or a rewarded ad unless only pro unlocks the item.
 */
public final class UnlockDialogs {
    public static AlertDialog buildUnlockDialog(BaseEditActivity activity, VideoEffect effect, int index, SelectItemAction select, ItemCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_unlock_effect);
        builder.setNeutralButton(R.string.dialog_button_cancel, null);
        // The cancel button's null listener only dismisses the dialog. select handles the pro
        // button.
        builder.setPositiveButton(R.string.dialog_button_pro_unlock, select);
        if (!effect.isProOnly()) {
            // The ad button is added only for effects whose isProOnly is false. Its
            // PreviewController gets the activity, index, effect, false and callback.
            builder.setNegativeButton(R.string.dialog_button_video_ad_unlock, new PreviewController(activity, index, effect, false, callback));
        }
        return builder.create();
    }
}
