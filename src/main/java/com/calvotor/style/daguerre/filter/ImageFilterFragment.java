/*
 * Filter picker that lists every FilterPreset with a live preview thumbnail and lets the user
 * adjust the mix strength with a seek bar. initFilterParams builds one FilterParams per preset,
 * and bindItem uses them to request previews from the photo asset. Each request is tagged on its
 * ImageView so PreviewImageCallback can drop late results. Tapping a locked preset opens an unlock
 * dialog with a pro option and, when allowed, a rewarded ad option; RewardedUnlockListener later
 * selects the preset. Strength changes and confirmation go to the host through FilterCallbacks,
 * and a pro purchase event rebinds the whole list.
 */
package com.calvotor.style.daguerre.filter;

import app.display.AppUtils;
import util.DialogShower;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import event.Event;

import event.EventTracker;
import event.EventType;
import event.EventHandler;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.BaseEditActivity;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.utils.PhotoAsset;
import com.calvotor.style.daguerre.widget.ThumbnailCallback;

import filters.FilterDialogListener;
import filters.FilterPreset;

import presets.PresetAdapter;

import unlock.PreviewController;

import java.lang.ref.WeakReference;

import fragments.PreviewListFragment;

public class ImageFilterFragment extends PreviewListFragment<ImageFilterFragment.FilterCallbacks> implements EventHandler {

    public static final int DEFAULT_INDEX = 0;
    public PhotoAsset asset;
    public FilterParams[] filterParams;

    /**
     * mixStrength is the seek bar progress divided by 100, so it runs from 0 to 1. On cancel,
     * originalStrength is written back into it.
     */
    public float mixStrength, originalStrength;
    public LinearLayout strengthView, scrollView;
    public SeekBar strengthSeekBar;
    public TextView strengthLabel;
    /**
     * rtl is read when a drag starts and is used to mirror the label position while dragging.
     */
    public boolean rtl;
    /**
     * filterIndex is the selected preset position; initFilterParams returns it so the list can
     * start on it.
     */
    public int filterIndex;

    public static class FilterItemHolder extends PresetAdapter.PresetViewHolder {
        public static final int DEFAULT_VALUE = 0;
        public final AppCompatImageView coverView;
        public final AppCompatImageView lockView;

        @Keep
        public FilterItemHolder(PresetAdapter adapter, View itemView) {
            super(adapter, itemView);
            coverView = (AppCompatImageView) itemView.findViewById(R.id.vit_cover_view);
            lockView = (AppCompatImageView) itemView.findViewById(R.id.vit_lock_view);
            coverView.setOnClickListener(new com.facebook.internal.i_2(this, 10));
        }

        @Override
        public final void updateLockState(boolean isLocked) {
            super.updateLockState(isLocked);
            // The first item never shows the cover.
            boolean showCover = itemView.getTag() != null && DEFAULT_VALUE < (Integer) itemView.getTag() && isLocked;
            coverView.setVisibility(showCover ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public final void onStickerEvent(Event event) {
        // A pro purchase may unlock presets, so every item is rebound to refresh its lock icon and
        // cover.
        if ((EventType) event.type == EventType.PRO_SUB_PURCHASED) {
            RecyclerView.Adapter adapter = presetList.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void bindItem(PresetAdapter.PresetViewHolder holder, int position) {
        final FilterPreset item = FilterPreset.all()[position];
        final TextView textView = holder.titleView;
        // The preset named "Original" shows a localized label; every other preset shows its name
        // unchanged.
        textView.setText("Original".equals(item.name) ? activity.getString(R.string.style_name_original) : item.name);

        // The position tag is read back by onPreviewItemClick and by
        // FilterItemHolder.updateLockState.
        holder.itemView.setTag(position);
        FilterItemHolder itemHolder = (FilterItemHolder) holder;
        boolean unlocked = !item.isLocked();
        itemHolder.lockView.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (!unlocked) {
            int rid;
            if (item.isLocked()) {
                // Premium presets get one lock icon resource, other locked presets get another.
                rid = item.isPremium() ? 2131231550 : 2131231541;
            } else {
                rid = 0;
            }
            itemHolder.lockView.setImageResource(rid);
        }
        final ImageView imageView = holder.imageView;
        // The image is cleared and any earlier preview request for this recycled view is
        // cancelled, so an old thumbnail never appears on the new position.
        imageView.setImageDrawable(null);
        PhotoAsset.cancelRequest(getActivity(), imageView, R.id.tag_key_filter_preview_req);
        // The new request id is stored on the view. PreviewImageCallback compares it later to drop
        // results from requests that were replaced.
        int requestId = PhotoAsset.nextRequestId(R.id.tag_key_filter_preview_req_id, imageView);
        // The bitmap cached on the view by an earlier callback is passed to the loader along with
        // the preset's params.
        Bitmap image = (Bitmap) imageView.getTag(R.id.tag_key_filter_preview_image);
        ThumbnailCallback callback = new PreviewImageCallback(imageView, requestId);
        FilterParams previewParams = filterParams[position];
        Object previewTask = asset.loadFilterPreview(getActivity(), previewSize, previewParams, image, callback);
        imageView.setTag(R.id.tag_key_filter_preview_req, previewTask);
    }

    @Override
    public final int getItemCount() {
        return FilterPreset.all().length;
    }

    @Override
    public final void applyFilter(boolean success) {
        // The fragment hides before the host is told whether the filter was confirmed.
        hide();
        callbacks.setConfirmed(success);
    }


    @Override
    public final int getLayoutId() {
        return R.layout.filter_fragment;
    }

    @Override
    public final int initFilterParams() {
        Bundle arguments = getArguments();
        // Arguments are read only while asset is still null, so a repeated call keeps the current
        // selection and strength instead of resetting them from the Bundle.
        if (asset == null) {
            asset = AppUtils.readParcelable(arguments, "asset", PhotoAsset.CREATOR);
            filterIndex = arguments.getInt("filter");
            mixStrength = arguments.getFloat("mix");
        }

        filterParams = new FilterParams[FilterPreset.all().length];
        // Each params object carries only its preset's index as filterType, so filterParams[i]
        // matches FilterPreset.all()[i].
        for (int i = 0; i < filterParams.length; i = i + 1) {
            FilterParams params = new FilterParams();
            params.filterType = i;
            filterParams[i] = params;
        }
        return filterIndex;
    }

    @Override
    public final void setupViews() {
        // These must be set before items are bound, because bindItem casts every holder to
        // FilterItemHolder.
        presetList.adapter.holderClass = FilterItemHolder.class;
        presetList.adapter.itemLayout = R.layout.filter_item;
        strengthView = (LinearLayout) getView().findViewById(R.id.filter_strength_view);
        scrollView = (LinearLayout) getView().findViewById(R.id.filter_scrollview);
        strengthView.findViewById(R.id.menu_cancel).setOnClickListener(menuClickListener);
        strengthView.findViewById(R.id.menu_confirm).setOnClickListener(menuClickListener);
        strengthSeekBar = (SeekBar) strengthView.findViewById(R.id.filter_strength_seek_bar);
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                strengthLabel.setText(String.valueOf(progress));
                // Example: width 300 with 10 px padding on each side gives a track of 280, and a 0
                // left margin gives start 10. Progress 25 gives 0.25, so mValue is 80 and a 40 px
                // label is placed at x 60. In RTL the percent becomes 0.75, so mValue is 220 and x
                // is 200.
                int seekBarWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                int start = seekBar.getPaddingLeft() + ((ViewGroup.MarginLayoutParams) seekBar.getLayoutParams()).leftMargin;
                float percent = progress / 100.0f;
                if (rtl) {
                    percent = 1 - percent;
                }
                // Center the label above the thumb.
                float mValue = (seekBarWidth * percent) + start;
                float labelHalf = (strengthLabel.getWidth() / 2.0f);
                strengthLabel.setX(mValue - labelHalf);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                strengthLabel.setVisibility(View.VISIBLE);
                rtl = ViewCompat.getLayoutDirection(seekBar) == View.LAYOUT_DIRECTION_RTL;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                strengthLabel.setVisibility(View.GONE);
                // The strength reaches the host only when the drag ends, not on every progress
                // step.
                mixStrength = seekBar.getProgress() / 100.0f;
                callbacks.applyStrength(mixStrength);
            }
        });
        strengthLabel = (TextView) strengthView.findViewById(R.id.filter_strength_label);
        // The label sits above the seek bar, offset upward by half the bar's height.
        strengthLabel.setY(strengthSeekBar.getY() - (strengthSeekBar.getHeight() * (float) 0.5));
        // This registration is what routes PRO_SUB_PURCHASED events to onStickerEvent.
        EventTracker.Holder.instance.register(EventType.PRO_SUB_PURCHASED, this);
    }

    @Override
    public final void onPreviewItemClick(View itemView) {
        // The tag is the position set in bindItem.
        int index = (int) itemView.getTag();
        FilterPreset previewItem = FilterPreset.all()[index];
        if (!previewItem.isLocked()) {
            filterIndex = index;
            // An unlocked tap only updates the local selection and asks the host for that filter's
            // stored strength.
            mixStrength = callbacks.getStrengthForFilter(filterIndex);
        } else {
            // The ad listener holds the fragment only weakly, so a reward that arrives after the
            // fragment is gone does nothing.
            WeakReference mWeakThis = new WeakReference(this);
            final RewardedUnlockListener adListener = new RewardedUnlockListener(mWeakThis, index);
            BaseEditActivity act = (BaseEditActivity) activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_title_unlock_filter);
            builder.setNeutralButton(R.string.dialog_button_cancel, null);
            builder.setPositiveButton(act.getText(R.string.dialog_button_pro_unlock), new FilterDialogListener(this, index, 0));
            // The rewarded ad button is added only when the preset allows ad unlocking.
            if (!previewItem.adUnlockDisabled) {
                builder.setNegativeButton(R.string.dialog_button_video_ad_unlock, new PreviewController(act, index, previewItem, false, adListener));
            }
            DialogShower.show(act, builder.create());

            // The holder is null when the item is not currently laid out; otherwise its cover is
            // hidden while the dialog is shown.
            FilterItemHolder holder = (FilterItemHolder) recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                holder.updateLockState(false);
            }
        }
    }

    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Cancel restores and re-applies the strength saved before editing; confirm keeps the
            // current one. Both then slide the strength panel out.
            if (view.getId() == R.id.menu_cancel) {
                mixStrength = originalStrength;
                callbacks.applyStrength(mixStrength);
            }

            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fragment_slide_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only after the slide-out finishes, so it stays visible
                    // while it animates.
                    strengthView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Any running animation is cleared first so a second tap restarts the slide-out
            // cleanly.
            strengthView.clearAnimation();
            strengthView.startAnimation(anim);
        }
    };

    /**
     * The host implements these to receive the strength, the confirm result and requests for each
     * filter's saved strength.
     */
    public interface FilterCallbacks {
        void applyStrength(float mixStrength);

        void setConfirmed(boolean confirmed);

        float getStrengthForFilter(int index);

        void showFilterMessage(int idString, String message);
    }

}
