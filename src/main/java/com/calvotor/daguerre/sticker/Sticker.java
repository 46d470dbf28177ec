/*
 * Defines what every sticker must offer: flags for its kind and origin, a display name and key,
 * and loaders for SVG, drawable or bitmap content, plus Parcelable so stickers can travel in a
 * Parcel.
 */
package com.calvotor.daguerre.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.calvotor.style.daguerre.math.CGSize;

import svg.SvgDocument;

public interface Sticker extends Parcelable {
    boolean isBuiltIn();
    boolean isPrefabricated();
    boolean isVector();
    boolean isBitmap();
    boolean isWatermark();
    boolean isMask();

    /**
     * find a good name for it
     * @param context context
     * @return just name
     */
    String getName(Context context);

    String getKey();

    SvgDocument loadSvg(Context context);
    Drawable createDrawable(Context context, CGSize size, boolean export);
    Bitmap loadBitmap(Context context);
}
