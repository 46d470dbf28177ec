/*
 * Supplies a grid with square image cells drawn from an array of drawable resource ids, each cell
 * as wide and tall as imageDim. getItem returns the resource id, and getView reuses a given view,
 * resizes it and tags it with its position.
 */
package com.calvotor.style.daguerre.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvotor.style.daguerre.R;

/**
 * Square images from drawable resources for a grid; each cell's tag (tag_key_image_array_item)
 * is its index in the array.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final int[] images;
    private final int imageDim;

    public ImageGridAdapter(Context context, int[] images, int imageDim) {
        this.context = context;
        this.images = images;
        this.imageDim = imageDim;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed, not a view or bitmap.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; its size, image and tag are all reset below.
        ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(imageDim, imageDim));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageResource(images[position]);
        // Stored under a key rather than as the plain tag, so the position can be read back from a
        // tapped cell.
        view.setTag(R.id.tag_key_image_array_item, position);
        return view;
    }
}
