/*
 * Defines what each sticker kind provides: type and source checks, name, thumbnail and preview
 * lookups, rendering for a post timestamp, SVG access, cache and active-state control, and
 * Parcelable support so stickers can be passed between Android components.
 */
package com.calvotor.style.daguerre.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;

import java.io.IOException;

import svg.SvgDocument;

public interface Sticker
        extends Parcelable
{
    /**
     * Says how the content is stored; StickerObj maps each constant to exactly one of isBitmap,
     * isMask or isVector.
     */
    enum StickerType
    {
        STICKER_TYPE_BITMAP,
        STICKER_TYPE_MASK,
        STICKER_TYPE_VECTOR,
    }

    /**
     * Says where a sticker comes from; StickerObj's isPrebuilt counts Prefabricated and Watermark
     * together.
     */
    enum StickerSource
    {
        BuiltIn,
        Prefabricated,
        Cloud,
        Watermark,
        Giphy
    }

    boolean isVector();
    boolean isBitmap();
    boolean isBuiltIn();
    boolean isMask();
    boolean isWatermark();
    boolean isPrebuilt();

    String getName(Context context);
    String getSourceUrl();

    Bitmap getThumbnail(Context context);
    Bitmap getPreviewBitmap(Context context);
    /**
     * In the implementations here, postTimestamp picks an animation frame and watermarkVariant
     * picks which of two watermark images is returned.
     */
    Bitmap renderBitmap(long postTimestamp, boolean watermarkVariant) throws IOException;
    SvgDocument getSvgDocument(Context context);

    void setCacheEnabled(boolean enabled);

    /** A locked sticker (a pro one not unlocked) takes no changes. */
    boolean isLocked();
    /** Set while the sticker is shown in an editor. */
    void setActive(boolean active);
}
