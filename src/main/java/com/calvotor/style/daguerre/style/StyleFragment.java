/*
 * Shows a horizontal strip of style thumbnails, read from a parcelled asset bundle in the fragment
 * arguments, and reports taps and panel closing to a StyleCallback. getSelectedPosition does the
 * loading. It unparcels the bundle and builds items before it returns the saved index, so getCount
 * and bindHolder work only after it has run. Each cell stores its array index in the view tag, and
 * onItemClicked reads that index back.
 */
package com.calvotor.style.daguerre.style;

import android.os.Bundle;
import androidx.annotation.LayoutRes;
import android.view.View;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.adapter.HorizontalAdapter;
import com.calvotor.style.daguerre.fragment.HorizontalPreviewFragment;
import com.calvotor.style.daguerre.model.AssetBundle;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.display.AppUtils;

public class StyleFragment extends HorizontalPreviewFragment<StyleFragment.StyleCallback> {
    private AssetBundle assetBundle;
    private StyleItem[] items;

    public interface StyleCallback {
        void onItemSelected(int position);

        void onPanelVisibilityChanged(boolean visible);
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.style_fragment;
    }

    @Override
    protected void onMenuClosed(boolean visible) {
        // The view is hidden whatever value arrives; the flag is only passed on to the callback.
        getView().setVisibility(View.GONE);
        callback.onPanelVisibilityChanged(visible);
    }

    @Override
    protected final int getSelectedPosition() {
        Bundle args = getArguments();
        // Besides returning the index, this fills assetBundle and items, which the adapter methods
        // below read.
        assetBundle = (AssetBundle) AppUtils.readParcelable(args, "bundle", AssetBundle.CREATOR);
        items = StyleItem.load(assetBundle.getNames());
        return args.getInt("style");
    }

    @Override
    protected void onItemClicked(View view) {
        int position = (Integer) view.getTag();
        callback.onItemSelected(position);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public void bindHolder(HorizontalAdapter.ImageTextCellHolder holder, int position) {
        StyleItem item = items[position];
        // The tag carries the array index for onItemClicked, while the view id and holder position
        // carry the item's own id, so the two can differ.
        holder.itemView.setTag(position);
        holder.itemView.setId(item.id);
        holder.position = item.id;
        holder.textView.setText(item.title);
        // Clearing the drawable first keeps a reused holder from keeping the previous item's
        // image.
        holder.imageView.setImageDrawable(null);
        PhotoAsset.load(
                false, position, getActivity(), assetBundle.getThumbnailDir(), thumbnailSize,
                R.drawable.sample_thumbnail, holder.imageView);
    }
}
