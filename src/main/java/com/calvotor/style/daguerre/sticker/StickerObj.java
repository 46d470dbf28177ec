/*
 * Describes a static sticker stored as a built-in resource, a cloud download, or an app asset that
 * is either prefabricated or a watermark, and loads its name, thumbnail, bitmap preview or parsed
 * SVG from wherever its source points. Each constructor fixes the source and zeroes or nulls the
 * fields that do not apply, so the source decides whether resId and drawableRes or assetPath and
 * filePath are meaningful. Content is loaded on every call with no caching, and renderBitmap
 * returns null, so callers reach content through getPreviewBitmap or getSvgDocument depending on
 * the type. All eight fields are parceled.
 */
package com.calvotor.style.daguerre.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.util.Log;

import com.calvotor.inframe1.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import svg.SvgDocument;
import svg.SvgParseException;
import svg.SvgParser;

public class StickerObj
        implements Sticker
{
    public final StickerType type;
    public final int offsetX;
    public final StickerSource source;
    /**
     * Raw SVG or drawable resource of a built-in sticker; 0 for any other source.
     */
    public final int resId;
    /**
     * Thumbnail drawable, used by getThumbnail when filePath is null.
     */
    public final int drawableRes;
    public final String cloudId;
    public final String assetPath;
    /**
     * Only cloud stickers set this, and getThumbnail is its only reader.
     */
    public final String filePath;

    /**
     * The built-in stickers of the sticker menu, in its order.
     */
    public static final StickerObj[] stickers = {
        new StickerObj(StickerType.STICKER_TYPE_VECTOR, 0, R.raw.sticker_star, R.drawable.sticker_star_thumb),
        new StickerObj(StickerType.STICKER_TYPE_VECTOR, 0, R.raw.sticker_heart, R.drawable.sticker_heart_thumb),
        new StickerObj(StickerType.STICKER_TYPE_BITMAP, 0, R.drawable.sticker_dot, R.drawable.sticker_dot),
    };

//#region construction

    public StickerObj(StickerType type, int offsetX, int resId, int drawableRes)
    {
        this.type = type;
        this.offsetX = offsetX;
        this.resId = resId;
        this.drawableRes = drawableRes;
        // With no asset or file path, getName, getPreviewBitmap and getSvgDocument fall back to
        // resId.
        this.source = StickerSource.BuiltIn;
        this.cloudId = null;
        this.assetPath = null;
        this.filePath = null;
    }

    public StickerObj(StickerType type, String cloudId, String assetPath, String filePath)
    {
        this.type = type;
        this.offsetX = 0;
        this.resId = 0;
        this.drawableRes = 0;
        // Neither isPrebuilt nor isBuiltIn holds for a cloud sticker, so its content is read from
        // assetPath as a filesystem path rather than through AssetManager.
        this.source = StickerSource.Cloud;
        this.cloudId = cloudId;
        this.assetPath = assetPath;
        this.filePath = filePath;
    }

    public StickerObj(StickerType type, String assetPath, boolean watermark)
    {
        this.type = type;
        this.offsetX = 0;
        this.resId = 0;
        this.drawableRes = 0;
        // Both results count as prebuilt, so assetPath is opened as an app asset.
        this.source = watermark ? StickerSource.Watermark : StickerSource.Prefabricated;
        this.cloudId = null;
        this.assetPath = assetPath;
        this.filePath = null;
    }
//#endregion

//#region public methods

    public static StickerType parseType(String name)
    {
        // Accepts exactly the constant names produced by Enum.name(). Any other string throws
        // IllegalArgumentException, and a null name throws NullPointerException from the string
        // switch.
        switch (name)
        {
            case "STICKER_TYPE_BITMAP":
                return StickerType.STICKER_TYPE_BITMAP;
            case "STICKER_TYPE_MASK":
                return StickerType.STICKER_TYPE_MASK;
            case "STICKER_TYPE_VECTOR":
                return StickerType.STICKER_TYPE_VECTOR;
            default:
                throw new IllegalArgumentException("unknown type ".concat(name));
        }
    }
//#endregion

//#region implements Sticker

    @Override
    public boolean isVector()
    {
        return type == StickerType.STICKER_TYPE_VECTOR;
    }

    @Override
    public boolean isBitmap()
    {
        return type == StickerType.STICKER_TYPE_BITMAP;
    }

    @Override
    public boolean isBuiltIn()
    {
        return source == StickerSource.BuiltIn;
    }

    @Override
    public boolean isMask()
    {
        return type == StickerType.STICKER_TYPE_MASK;
    }

    @Override
    public boolean isWatermark()
    {
        return source == StickerSource.Watermark;
    }

    @Override
    public boolean isPrebuilt()
    {
        return source == StickerSource.Prefabricated || source == StickerSource.Watermark;
    }

    @Override
    public String getName(Context context)
    {
        // Built-in stickers use their resource entry name. Otherwise the regex keeps the last path
        // segment and drops any query or fragment, so "packs/a/heart.svg?v=2" gives "heart.svg"; a
        // path with no slash does not match and is returned unchanged.
        return assetPath == null ? context.getResources().getResourceEntryName(resId) : assetPath.replaceFirst(".*/([^/?#]+).*", "$1");
    }

    @Override
    public String getSourceUrl()
    {
        return null;
    }

    @Override
    public Bitmap getThumbnail(Context context)
    {
        // Cloud stickers set filePath and decode their thumbnail from that file; every other
        // source decodes drawableRes.
        return filePath == null ? BitmapFactory.decodeResource(context.getResources(), drawableRes) : BitmapFactory.decodeFile(filePath);
    }

    @Override
    public Bitmap getPreviewBitmap(Context context)
    {
        // Vector stickers have no bitmap preview; getSvgDocument serves them instead.
        if (type == StickerType.STICKER_TYPE_VECTOR)
        {
            return null;
        }

        // The branch order matters: prebuilt assets are tried first, then built-in resources, and
        // the last branch catches cloud stickers, whose assetPath is a plain file path.
        if (isPrebuilt() && assetPath != null)
        {
            // try-with-resources closes the asset stream; an IOException is swallowed and falls
            // through to the null return.
            try (InputStream stream = context.getAssets().open(assetPath))
            {
                return BitmapFactory.decodeStream(stream);
            }
            catch (IOException ignore)
            {
            }
        }
        else if (isBuiltIn())
        {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        else if (assetPath != null)
        {
            return BitmapFactory.decodeFile(assetPath);
        }

        // Reached when an asset cannot be opened or no location is set.
        return null;
    }

    @Override
    public Bitmap renderBitmap(long timeStamp, boolean watermark)
    {
        // Static stickers have no per-timestamp image, so this returns null whatever the
        // arguments.
        return null;
    }

    @Override
    public SvgDocument getSvgDocument(Context context)
    {
        if (type != StickerType.STICKER_TYPE_VECTOR)
        {
            return null;
        }

        try
        {
            // Uses the same dispatch as getPreviewBitmap: app assets for prebuilt stickers, a raw
            // resource for built-in ones, and a file path for cloud ones.
            if (isPrebuilt() && assetPath != null)
            {
                InputStream stream = null;
                try
                {
                    final AssetManager assetManager = context.getAssets();
                    final SvgParser svgParser = new SvgParser();
                    stream = assetManager.open(assetPath);
                    return svgParser.parse(stream);
                }
                finally
                {
                    // The stream is closed by hand and close failures are ignored, so they cannot
                    // replace the parse result or a parse error.
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException ignore)
                        {
                        }
                    }
                }
            }
            else if (isBuiltIn())
            {
                return SvgDocument.fromResource(context, resId);
            }
            else if (assetPath != null)
            {
                return SvgDocument.fromInputStream(new FileInputStream(assetPath));
            }
        }
        catch (IOException | SvgParseException e)
        {
            // I/O and parse failures are logged and the method returns null rather than throwing.
            Log.e("StickerObj", "SVG sticker " + getName(context) + " parse error ", e);
        }

        return null;
    }

    /**
     * There is no cache here, so enabling or disabling it has no effect.
     */
    @Override
    public void setCacheEnabled(boolean enabled)
    {

    }

//#endregion

    @Override
    public boolean isLocked()
    {
        // Static stickers are never locked.
        return false;
    }

    @Override
    public void setActive(boolean active)
    {
    }

//#region implements Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Enums are written by name and read back with valueOf. The field order must match the
        // Parcel constructor exactly.
        dest.writeString(type.name());
        dest.writeString(source.name());
        dest.writeInt(offsetX);
        dest.writeInt(resId);
        dest.writeInt(drawableRes);
        dest.writeString(cloudId);
        dest.writeString(assetPath);
        dest.writeString(filePath);
    }

    public static final Creator<StickerObj> CREATOR = new Creator<StickerObj>() {

        @Override
        public StickerObj createFromParcel(Parcel source)
        {
            return new StickerObj(source);
        }

        @Override
        public StickerObj[] newArray(int size)
        {
            return new StickerObj[size];
        }
    };

    public StickerObj(Parcel source)
    {
        // valueOf throws IllegalArgumentException if the parcel holds a name that is not a current
        // constant.
        type = StickerType.valueOf(source.readString());
        this.source = StickerSource.valueOf(source.readString());
        offsetX = source.readInt();
        resId = source.readInt();
        drawableRes = source.readInt();
        cloudId = source.readString();
        assetPath = source.readString();
        filePath = source.readString();
    }
//#endregion
}
