/*
 * Describes a static sticker loaded from one of three origins chosen by its constructor: cloud
 * files on disk, packaged assets (prefabricated or watermark) or built-in resources. The type
 * decides which loader yields content, with loadSvg for vectors and createDrawable for the rest,
 * while source and assetPath decide where that loader reads. SVG and asset read failures are
 * logged and become null results. Instances are rebuilt from a Parcel field by field.
 */
package com.calvotor.daguerre.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calvotor.style.daguerre.math.CGSize;

import svg.SvgDocument;
import svg.SvgParseException;
import svg.SvgParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import sticker.StickerSource;
import app.sticker.StickerType;

public class StickerObj implements Sticker {

    public final StickerType type;
    public final StickerSource source;
    public final String previewPath;
    public final String assetPath;
    public final String filePath;
    public final int width, resId, fallbackResId;

    /**
     * Cloud sticker: the resource ids are 0, and assetPath is later read as a plain file path.
     */
    public StickerObj(StickerType type, String previewPath, String assetPath, String filePath) {
        this.type = type;
        this.width = 0;
        this.resId = 0;
        this.fallbackResId = 0;
        this.source = StickerSource.Cloud;
        this.previewPath = previewPath;
        this.assetPath = assetPath;
        this.filePath = filePath;
    }

    /**
     * assets stickers
     * @param type sticker type
     * @param assetPath path inside the assets
     * @param isWatermark watermark rather than prefabricated sticker
     */
    public StickerObj(StickerType type, String assetPath, boolean isWatermark) {
        this.type = type;
        this.width = 0;
        this.resId = 0;
        this.fallbackResId = 0;
        // Both asset kinds count as prefabricated, so watermarks are read from assets too.
        this.source = isWatermark ? StickerSource.Watermark : StickerSource.Prefabricated;
        this.previewPath = null;
        this.assetPath = assetPath;
        this.filePath = null;
    }

    /**
     * Built-in sticker: content comes from resId and the name from its resource entry, and
     * loadBitmap decodes fallbackResId because filePath is null.
     */
    public StickerObj(StickerType type, int width, int resId, int fallbackResId) {
        this.type = type;
        this.width = width;
        this.resId = resId;
        this.fallbackResId = fallbackResId;
        this.source = StickerSource.BuiltIn;
        this.previewPath = null;
        this.assetPath = null;
        this.filePath = null;
    }

    @Override
    public boolean isWatermark() {
        return source == StickerSource.Watermark;
    }

    @Override
    public boolean isMask() {
        return type == StickerType.STICKER_TYPE_MASK;
    }

    @Override
    public boolean isPrefabricated() {
        return source == StickerSource.Prefabricated || source == StickerSource.Watermark;
    }

    @Override
    public boolean isVector() {
        return type == StickerType.STICKER_TYPE_VECTOR;
    }

    @Override
    public boolean isBitmap() {
        return type == StickerType.STICKER_TYPE_BITMAP;
    }

    @Override
    public boolean isBuiltIn() {
        return source == StickerSource.BuiltIn;
    }

    @Override
    public String getKey() {
        // No key is defined for these stickers, so callers get null.
        return null;
    }

    @Override
    public String getName(Context context) {
        // Without an asset path the name is the resource entry name of resId.
        if (assetPath == null) {
            return context.getResources().getResourceEntryName(resId);
        }
        // Keeps the last path segment before any ? or #, so assets/stickers/cat.png?v=2 becomes
        // cat.png; a path with no slash does not match and is returned whole.
        return assetPath.replaceFirst(".*/([^/?#]+).*", "$1");
    }

    @Override
    public SvgDocument loadSvg(Context context) {

        // Only vector stickers have SVG content; other types go through createDrawable.
        if (this.type != StickerType.STICKER_TYPE_VECTOR) {
            return null;
        }
        try {
            // Branch order decides the source: assets for prefabricated and watermark stickers,
            // the resource for built-ins, and otherwise assetPath as a file on disk.
            if (isPrefabricated() && assetPath != null) {
                AssetManager assets = context.getAssets();
                SvgParser parser = new SvgParser();
                InputStream is = assets.open(assetPath);
                try {
                    return parser.parse(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                        // a failed close does not affect the parsed document
                    }
                }
            } else if (isBuiltIn()) {
                return SvgDocument.fromResource(context, resId);
            } else if (assetPath != null) {
                SvgParser parser = new SvgParser();
                try (FileInputStream is = new FileInputStream(assetPath)) {
                    return parser.parse(is);
                }
            }
        } catch (IOException | SvgParseException e) {
            // Parse and IO failures are logged with the sticker name and fall through to the null
            // return.
            Log.e("StickerObj", "SVG sticker " + getName(context) + " parse error ", e);
        }
        return null;
    }

    @Override
    public Bitmap loadBitmap(Context context) {
        // Uses filePath when it is set and the fallback resource otherwise; only cloud stickers
        // can have a filePath.
        if (filePath == null) {
            return BitmapFactory.decodeResource(context.getResources(), fallbackResId);
        } else {
            return BitmapFactory.decodeFile(filePath);
        }
    }

    @Override
    public Drawable createDrawable(Context context, CGSize size, boolean export) {

        // Vector stickers have no drawable form here because their content comes from loadSvg.
        // This method does not use size or export.
        if (this.type == StickerType.STICKER_TYPE_VECTOR) {
            return null;
        }

        Bitmap bitmap = null;
        // Follows the same source order as loadSvg. A missing asset is logged, and a file or
        // resource that cannot be decoded leaves bitmap null.
        if (isPrefabricated() && assetPath != null) {
            try {
                AssetManager assets = context.getAssets();
                try (InputStream is = assets.open(assetPath)) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (IOException e) {
                Log.e("StickerObj", "decode perfabricate sticker failed", e);
            }
        } else if (isBuiltIn()) {
            Resources res = context.getResources();
            bitmap = BitmapFactory.decodeResource(res, resId);
        } else if (assetPath != null) {
            bitmap = BitmapFactory.decodeFile(assetPath);
        }

        // The result is null when no branch applied or decoding failed.
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    public static final Parcelable.Creator<StickerObj> CREATOR = new Parcelable.Creator<StickerObj>() {
        @Override
        public StickerObj createFromParcel(Parcel source) {
            return new StickerObj(source);
        }

        @Override
        public StickerObj[] newArray(int size) {
            return new StickerObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written by name and read back with valueOf, so the field order must match the
        // Parcel constructor. A name missing from the enum throws IllegalArgumentException on
        // read.
        dest.writeString(type.name());
        dest.writeString(source.name());
        dest.writeInt(width);
        dest.writeInt(resId);
        dest.writeInt(fallbackResId);
        dest.writeString(previewPath);
        dest.writeString(assetPath);
        dest.writeString(filePath);
    }

    public StickerObj(Parcel in) {
        this.type = StickerType.valueOf(in.readString());
        this.source = StickerSource.valueOf(in.readString());
        this.width = in.readInt();
        this.resId = in.readInt();
        this.fallbackResId = in.readInt();
        this.previewPath = in.readString();
        this.assetPath = in.readString();
        this.filePath = in.readString();
    }
}
