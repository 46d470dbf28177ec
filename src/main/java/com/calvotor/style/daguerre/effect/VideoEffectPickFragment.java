/*
 * Lists every effect from VideoEffect.all as a lockable item with a title, a Glide-loaded
 * thumbnail and, when locked, a pro or lock badge. Each item view's tag holds its position, which
 * the click handler uses to index back into the same array. Tapping an unlocked effect asks the
 * VideoEditActivity host to apply it when resumed, while a locked one opens an unlock dialog and
 * clears the item's highlight. Once registered with the shared EventTracker, a pro subscription
 * purchase refreshes the adapter and applies newly unlocked effects.
 */
package com.calvotor.style.daguerre.effect;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import analytics.Analytics;

import com.bumptech.glide.Glide;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.BaseEditActivity;
import com.calvotor.daguerre.activity.VideoEditActivity;

import app.style.EditHost;
import edit.ItemCallback;
import edit.SelectItemAction;
import effects.VideoEffect;

import itemlist.ItemAdapter;
import itemlist.ItemViewHolder;

import picker.ItemPickFragment;

import event.Event;
import event.EventTracker;
import event.EventHandler;
import event.EventType;

import util.DialogShower;
import util.UnlockDialogs;

public class VideoEffectPickFragment extends ItemPickFragment<EditHost> implements EventHandler {
    /**
     * getDefaultSelection returns this minus one, which is -1.
     */
    public static final int INVALID_INDEX = 0;

    /**
     * Read from the host's current menu in onUnlockChanged to decide whether the host refreshes
     * its controls after closing that menu.
     */
    public boolean needsRefresh;

    @Override public final int getLayoutRes() {
        return R.layout.video_effect_pick_fragment;
    }

    @Override public final void onUnlockChanged(boolean shown) {
        refresh();
        // The cast requires the host to be a VideoEditActivity; any other EditHost throws
        // ClassCastException here.
        VideoEditActivity host = (VideoEditActivity) editHost;

        // This is computed before closeMenu, so the decision uses the menu that was open when the
        // unlock state changed.
        boolean needsAdjust = host.currentMenu instanceof VideoEffectPickFragment && ((VideoEffectPickFragment) host.currentMenu).needsRefresh;
        host.closeMenu();
        if(needsAdjust) {
            host.refreshControls();
        }
    }

    @Override public final int getItemCount() {
        // The count is recomputed from VideoEffect.all on each call, so it matches the array
        // indexed in onBindViewHolder and onPreviewItemClick.
        return VideoEffect.all(activity).length;
    }

    @Override public final int getDefaultSelection() {
        return INVALID_INDEX - 1;
    }

    @SuppressWarnings("rawtypes")
    @Override public final Class getHolderClass() {
        return VideoEffectItemHolder.class;
    }

    @Override public final int getItemLayoutRes() {
        return R.layout.v_lockable_item;
    }

    @Override
    public final void onBindViewHolder(ItemViewHolder holder, int position) {
        VideoEffect effect = VideoEffect.all(activity)[position];
        holder.titleView.setText(effect.title);
        ImageView iconView = holder.iconView;
        Glide.with(iconView).load(effect.thumbnail).into(iconView);
        // The position stored as the tag is unboxed in onPreviewItemClick to find the tapped
        // effect.
        holder.itemView.setTag(position);

        VideoEffectItemHolder h = (VideoEffectItemHolder) holder;
        boolean unlocked = effect.isUnlocked();
        // Unlocked effects hide the badge; locked ones show the pro icon when pro-only, and the
        // plain lock icon otherwise.
        h.lockView.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if(!unlocked) {
            h.lockView.setImageResource(effect.isProOnly() ? R.drawable.icon_pro : R.drawable.icon_lock);
        }
    }

    @Override public final void onPreviewItemClick(View itemView) {
        // This relies on onBindViewHolder having set an Integer tag on this view.
        Integer i = (Integer)itemView.getTag();
        VideoEffect effect = VideoEffect.all(activity)[i];
        if(effect.isUnlocked()) {
            ((VideoEditActivity) editHost).applyEffectWhenResumed(i);
        } else {
            // The select action and the ItemCallback both carry this fragment and index i into the
            // unlock dialog.
            SelectItemAction select = new SelectItemAction(0, this, i);
            AlertDialog alert = UnlockDialogs.buildUnlockDialog((BaseEditActivity) activity, effect, i, select, new ItemCallback(this, 0));
            DialogShower.show(activity, alert);

            // findViewHolderForAdapterPosition returns null when no holder is laid out for that
            // position, hence the null check. Clearing the highlight keeps a locked item from
            // looking selected.
            ItemViewHolder h = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if(h != null) {
                h.setHighlighted(false);
            }
        }
    }

    @Override
    public final void registerPurchaseListener(View view) {
        // Registers this fragment with the shared tracker for subscription purchases; the view
        // argument is not used.
        EventTracker.Holder.instance.register(EventType.PRO_SUB_PURCHASED, this);
    }

    @Override
    public final void onStickerEvent(Event event) {
        EventType state = (EventType) event.type;
        // Events of any other type are ignored.
        if(state == EventType.PRO_SUB_PURCHASED) {
            Analytics.refreshAdapter((ItemAdapter) adapterHolder.adapter);
            // The event's data and the "res_video_effect" key go to applyUnlockedItems along with
            // the full effect array.
            Analytics.applyUnlockedItems((BaseEditActivity) activity, VideoEffect.all(activity), event.data, "res_video_effect", new ItemCallback(this, 0));
        }
    }

    public static class VideoEffectItemHolder extends ItemViewHolder {
        public final AppCompatImageView lockView;
        @Keep
        public VideoEffectItemHolder(ItemAdapter adapter, View itemView) {
            super(adapter, itemView);
            lockView = (AppCompatImageView) itemView.findViewById(R.id.vit_lock_view);
        }
    }
}
