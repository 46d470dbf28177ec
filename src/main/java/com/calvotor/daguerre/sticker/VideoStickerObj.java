/*
 * Describes an animated sticker whose drawable comes from one of four constructor kinds: a URL
 * with a caller-given source, a built-in raw resource with a key, a named downloadable item, or a
 * watermark with separate preview and export images. createDrawable picks the decoder from these
 * fields: a scaled bitmap for watermarks, WebpDrawable for built-in and StickerSource.Giphy
 * stickers, and a Lottie animation for StickerSource.Noto items. It reports itself as a bitmap
 * sticker with no SVG or plain bitmap form, and it parcels every field.
 */
package com.calvotor.daguerre.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.AsyncUpdates;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.calvotor.style.daguerre.math.CGSize;

import svg.SvgDocument;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import sticker.StickerSource;
import app.sticker.WebpDrawable;

import storage.FileStorage;

/**
 * VideoSticker: animated stickers, decoded as animated drawables or lottie animations
 */

public class VideoStickerObj implements Sticker {

    public final int resId;
    public final String url;
    public final String itemName;
    public final String key;
    public final StickerSource source;
    public final boolean watermark;

    /**
     * Index 0 holds the preview image and index 1 the export image; the array is null except for
     * watermark stickers.
     */
    public final int[] watermarkResIds;

    /**
     * Generic constructor. For StickerSource.Giphy, createDrawable opens url as a local file path.
     */
    public VideoStickerObj(String url, StickerSource source) {
        this.resId = 0;
        this.key = null;
        this.url = url;
        this.itemName = null;
        this.source = source;
        this.watermarkResIds = null;
        this.watermark = false;
    }

    /**
     * Built-in animation, read from a raw resource as WebP.
     */
    public VideoStickerObj(int resId, String key) {
        this.resId = resId;
        this.key = key;
        this.url = null;
        this.itemName = null;
        this.source = StickerSource.BuiltIn;
        this.watermarkResIds = null;
        this.watermark = false;
    }

    public VideoStickerObj(String itemUrl, String key, String itemName) {
        this.resId = 0;
        this.key = key;
        // The download address is built by putting itemUrl in place of the ITEM placeholder in a
        // fixed template. createDrawable reads the stored copy named itemName instead.
        this.url = "https://fonts.gstatic.com/s/e/notoemoji/latest/ITEM/lottie.json".replace("ITEM", itemUrl);
        this.itemName = itemName;
        this.source = StickerSource.Noto;
        this.watermarkResIds = null;
        this.watermark = false;
    }

    /**
     * Watermark built from two drawable resources. It reports BuiltIn as its source, but
     * createDrawable's watermark branch is checked first.
     */
    public VideoStickerObj(int normalResId, int exportResId) {
        this.resId = 0;
        this.key = null;
        this.url = null;
        this.itemName = null;
        this.source = StickerSource.BuiltIn;
        this.watermarkResIds = new int[] {normalResId, exportResId};
        this.watermark = true;
    }

    @Override
    public String getKey() {
        return key;
    }

    public boolean isWatermark() {
        return watermark;
    }

    @Override
    public boolean isVector() {
        return false;
    }

    @Override
    public boolean isMask() {
        return false;
    }

    @Override
    public boolean isBitmap() {
        return true;
    }

    @Override
    public boolean isBuiltIn() {
        return this.source == StickerSource.BuiltIn;
    }

    public boolean isPrefabricated() {
        return false;
    }

    @Override
    public String getName(Context context) {
        if (this.url == null) {
            // Watermarks are named after their preview resource, and other URL-less stickers after
            // resId.
            return context.getResources().getResourceEntryName(watermark ? watermarkResIds[0] : resId);
        }

        if (source == StickerSource.Noto) {
            return itemName;
        }

        // Keeps the last URL segment before ? or #, so media/anim/cat.webp?x=1 gives cat.webp.
        return url.replaceFirst(".*/([^/?#]+).*", "$1");
    }

    @Override
    public SvgDocument loadSvg(Context context) {
        return null;
    }

    @Override
    public Drawable createDrawable(Context context, CGSize size, boolean export) {
        Resources res = context.getResources();
        Drawable drawable = null;
        if (watermark) {
            if (watermarkResIds == null) {
                throw new IllegalStateException("not a watermark sticker");
            }
            // export selects index 1, the export image; otherwise the preview image at index 0 is
            // used.
            int wmResId = watermarkResIds[export ? 1 : 0];
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), wmResId);
            // With a target size the bitmap is rescaled without filtering to the dimensions
            // scaleToFit computes, truncated to whole pixels.
            if (size != null) {
                CGSize sz = new CGSize(bitmap.getWidth(), bitmap.getHeight());
                sz.scaleToFit(size.width, size.height);
                int width = (int)sz.width;
                int height = (int)sz.height;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
            drawable = new BitmapDrawable(res, bitmap);
        } else {

            String path = null;
            // Only Giphy and Noto sources get a file path; built-ins open the raw resource
            // instead.
            if (this.source == StickerSource.Giphy) {
                path = this.url;
            } else if (this.source == StickerSource.Noto) {
                path = FileStorage.getPath("video_stickers", itemName);
            }

            try (InputStream is = isBuiltIn() ? res.openRawResource(resId) :
                    (new FileInputStream(path))
            ) {
                // WebP data serves built-in and Giphy stickers, and Lottie JSON serves Noto ones.
                if (isBuiltIn() || this.source == StickerSource.Giphy) {
                    drawable = new WebpDrawable(is);
                } else if (this.source == StickerSource.Noto) {
                    // The composition is parsed synchronously on the calling thread with no cache
                    // key. A null value is turned into an IOException that carries the parse
                    // error.
                    LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(is, null);
                    LottieComposition composition = result.getValue();
                    if (composition == null) {
                        throw new IOException("load lottie drawable failed", result.getException());
                    }
                    LottieDrawable lottie = new LottieDrawable();
                    lottie.setComposition(composition);
                    // For export, async updates are disabled so each frame is computed on the
                    // drawing thread.
                    if (export) {
                        lottie.setAsyncUpdates(AsyncUpdates.DISABLED);
                    }
                    drawable = lottie;
                }
            } catch (IOException e) {
                // Read and parse failures are logged, and the method returns null.
                Log.e("VideoStickerObj", "load drawable failed " + getName(context), e);
            }

        }
        return drawable;
    }

    @Override
    public Bitmap loadBitmap(Context context) {
        return null;
    }

    public static final Parcelable.Creator<VideoStickerObj> CREATOR = new Parcelable.Creator<VideoStickerObj>() {
        public VideoStickerObj createFromParcel(Parcel source) {
            return new VideoStickerObj(source);
        }

        public VideoStickerObj[] newArray(int size) {
            return new VideoStickerObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        // writeIntArray and createIntArray round-trip a null array, so non-watermark stickers keep
        // watermarkResIds null.
        dest.writeIntArray(watermarkResIds);
        dest.writeString(key);
        dest.writeString(url);
        dest.writeString(itemName);
        // The source is stored by name and restored with valueOf; the field order must match the
        // Parcel constructor.
        dest.writeString(this.source.name());
        dest.writeInt(watermark ? 1 : 0);
    }

    public VideoStickerObj(Parcel in) {
        this.resId = in.readInt();
        this.watermarkResIds = in.createIntArray();
        this.key = in.readString();
        this.url = in.readString();
        this.itemName = in.readString();
        this.source = StickerSource.valueOf(in.readString());
        this.watermark = in.readInt() != 0;
    }
}
