/*
 * Builds style descriptors from Android typed-array resources and loads, filters, orders and
 * caches them per image count. Each resource item holds a name, a frame type, a style key, a
 * background and optional frame ids, screen ratio, flag, blocked regions and one filter, which the
 * first constructor decodes. loadStyles drops styles blocked in the detected country, sorts them
 * when a cloud order file exists, numbers and renames them, and keeps them in the static
 * styleCache, so later calls skip the resources. The other two constructors derive resized or
 * single-tile styles from a loaded one. The static text helpers put time, locale and location
 * tokens into format strings from JSON.
 */
package app.style;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.SparseArray;

import androidx.constraintlayout.widget.x_2;

import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.style.BackgroundInfo;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.collage.CollageFrameTile;
import app.collage.CollageLayout;
import config.ConfigHolder;
import config.EffectConfig;
import config.EffectStyleConfig;
import app.display.AppUtils;
import androidx.core.util.Pair;
import app.display.LocaleUtils;
import app.display.PlaceInfo;
import filters.FilterType;
import filters.FilterTypes;
import kotlin.Triple;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StyleDescriptor {

    /**
     * Four zero ids, shared by every descriptor whose resource item has no frame id slots.
     */
    public static final x_2 defaultLayout = new x_2(new int[] {0, 0, 0, 0});
    /**
     * Indexed by list (0 normal, 1 block list), then image count 0 to 9; a null slot is not loaded
     * yet, and slot 0 starts as an empty array, so a zero-image request returns it without reading
     * resources.
     */
    public static final StyleDescriptor[][][] styleCache = new StyleDescriptor[][][] {
            new StyleDescriptor[][] {new StyleDescriptor[0], null, null, null, null, null, null, null, null, null},
            new StyleDescriptor[][] {new StyleDescriptor[0], null, null, null, null, null, null, null, null, null}
    };

    /**
     * When set, a block-list request whose image count equals first gets second instead of the
     * cached array, but only once that slot is filled.
     */
    public static Pair<Integer, StyleDescriptor[]> cachePair;
    /**
     * Cloud order per list, read from the cache dir on first load and reset to null once
     * AppUtils.containsTile finds no null slot in that list's cache.
     */
    public static final long[][] cacheKeys = new long[][] {null, null};
    /**
     * Display names handed out by position to multi-image styles, so such a list may hold at most
     * 52 styles.
     */
    public static final int[] styleNameIds = {
        R.string.style_name_1,
        R.string.style_name_2,
        R.string.style_name_3,
        R.string.style_name_4,
        R.string.style_name_5,
        R.string.style_name_6,
        R.string.style_name_7,
        R.string.style_name_8,
        R.string.style_name_9,
        R.string.style_name_10,
        R.string.style_name_11,
        R.string.style_name_12,
        R.string.style_name_13,
        R.string.style_name_14,
        R.string.style_name_15,
        R.string.style_name_16,
        R.string.style_name_17,
        R.string.style_name_18,
        R.string.style_name_19,
        R.string.style_name_20,
        R.string.style_name_21,
        R.string.style_name_22,
        R.string.style_name_23,
        R.string.style_name_24,
        R.string.style_name_25,
        R.string.style_name_26,
        R.string.style_name_27,
        R.string.style_name_28,
        R.string.style_name_29,
        R.string.style_name_30,
        R.string.style_name_31,
        R.string.style_name_32,
        R.string.style_name_33,
        R.string.style_name_34,
        R.string.style_name_35,
        R.string.style_name_36,
        R.string.style_name_37,
        R.string.style_name_38,
        R.string.style_name_39,
        R.string.style_name_40,
        R.string.style_name_41,
        R.string.style_name_42,
        R.string.style_name_43,
        R.string.style_name_44,
        R.string.style_name_45,
        R.string.style_name_46,
        R.string.style_name_47,
        R.string.style_name_48,
        R.string.style_name_49,
        R.string.style_name_50,
        R.string.style_name_51,
        R.string.style_name_52,
    };

    public final String styleName;
    public final String styleKey;
    public CollageLayout collage;
    /**
     * Either defaultLayout or the four ids read from item slots 6 to 9.
     */
    public final x_2 frameIds;
    /**
     * Trimmed region text that loadStyles searches for the country code; empty when absent or in
     * derived styles.
     */
    public final String blockedRegions;

    /**
     * Zero when the item has no flags section.
     */
    public float screenRatio;

    public final int styleId;

    public final int frameType;
    public BackgroundInfo background;

    public final boolean isFlagged;
    public int nameResId;
    /**
     * Position in the loaded, sorted list; only set by loadStyles for image counts above zero and
     * by the tile constructor.
     */
    public int itemIndex;

    /**
     * Both stay null until computeFlags runs.
     */
    public Boolean hasTransparency, isOpaque;

    /**
     * Item slots: 0 name string id, 1 frame type id, 2 style key, 3 background type id, 4 and 5
     * background values, then optional frame ids at 6 to 9, then an optional flags section. id is
     * the item's own array resource id.
     */
    public StyleDescriptor(TypedArray item, int id) {
        int count = item.length();

        // Slot counts decide the layout: 10 gives frame ids only; 11 to 14 give the flags section
        // at 6 with no frame ids; 15 or more give both, with flags at 10.
        final boolean hasMetrics = (count == 10 || count >= 15);
        final boolean hasScreenRatio = count >= 11;

        styleId = id;
        styleName = item.getResources().getResourceEntryName(id);

        nameResId = item.getResourceId(0, 0);

        int code = item.getResourceId(1, 0);
        int frame_type;

        // Maps the type id to 0 to 7; toString uses this number as an index into
        // FrameTypeNames.names.
        if (code == R.id.frame_type_fit_in) {
            frame_type = 0;
        } else if (code == R.id.frame_type_float) {
            frame_type = 1;
        } else if (code == R.id.frame_type_frame) {
            frame_type = 2;
        } else if (code == R.id.frame_type_mask_frame) {
            frame_type = 3;
        } else if (code == R.id.frame_type_rect_grid) {
            frame_type = 4;
        } else if (code == R.id.frame_type_curve_grid) {
            frame_type = 5;
        } else if (code == R.id.frame_type_free_layout) {
            frame_type = 6;
        } else if (code == R.id.frame_type_free_mix) {
            frame_type = 7;
        } else {
            throw new IllegalArgumentException("unknown type id " + code);
        }

        frameType = frame_type;
        styleKey = item.getString(2);

        // Image backgrounds store resource ids in slots 4 and 5; every other type reads them as
        // plain integers.
        int bgtype = item.getResourceId(3, 0);
        int fill, outline;
        if (bgtype == R.id.bg_type_image) {
            fill = item.getResourceId(4, 0);
            outline = item.getResourceId(5, 0);
        } else {
            fill = item.getInt(4, 0);
            outline = item.getInt(5, 0);
        }

        BackgroundInfo bg;
        // Each branch maps the resource id to a BackgroundInfo type code: 0 for white and color, 1
        // gradient, -1 blur, 4 image. buildLayout depends on code 4.
        if (bgtype == R.id.bg_type_white) {
            bg = new BackgroundInfo(0, -1, 0);
            bg.setPreset(true);
        } else if (bgtype == R.id.bg_type_gradient) {
            bg = new BackgroundInfo(1, fill, outline);
            bg.setPreset(true);
        } else if (bgtype == R.id.bg_type_blur) {
            bg = new BackgroundInfo(-1, 0, FilterParams.DEFAULT_BLUR);
            bg.setPreset(true);
        } else if (bgtype == R.id.bg_type_color) {
            bg = new BackgroundInfo(0, fill,0);
            bg.setPreset(true);
        } else if (bgtype == R.id.bg_type_image) {
            bg = new BackgroundInfo(4, fill, outline);
            bg.setPreset(true);
        } else {
            throw new IllegalArgumentException("unknown bg type id " + bgtype);
        }
        background = bg;

        if (hasMetrics) {
            int metricsOffset = 6;

            frameIds = new x_2(new int[] {
                    item.getResourceId(metricsOffset, 0),
                    item.getResourceId(metricsOffset + 1, 0),
                    item.getResourceId(metricsOffset + 2, 0),
                    item.getResourceId(metricsOffset + 3, 0)
            });
        } else {
            frameIds = defaultLayout;
        }

        if (hasScreenRatio) {
            // Example: with 15 slots the section starts at 10, so ratio is 11, flag 12, regions
            // 13, count 14 and the filter 15.
            int strOffset = hasMetrics ? 10 : 6;

            String flags = item.getString(strOffset);
            // The literal "flags" marker guards against misaligned slots; any other text fails the
            // whole load.
            if (!"flags".equals(flags)) {
                throw new IllegalStateException("invalid style structure " + count + " " + item.getResources().getResourceEntryName(id));
            }

            screenRatio = item.getFloat(strOffset + 1, 0);
            isFlagged = item.getInt(strOffset + 2,  0) == 1;

            String regionStr = item.getString(strOffset + 3);

            blockedRegions = regionStr != null ? regionStr.trim() : "";

            int filterCount = item.getInt(strOffset + 4, 0);
            // Only zero or one filter is accepted; two or more throw.
            if (filterCount > 1) {
                throw new IllegalStateException(item.getResources().getResourceEntryName(id) + " invalid filter count " + filterCount);
            }

            if (filterCount != 0) {
                int[] source = new int[filterCount];

                strOffset += 5;
                for (int i = 0; i < filterCount; i++) {
                    source[i] = item.getInt(strOffset + i, 0);
                }

                // lazily build the lookup from filter id to its position in the filter list
                if (FilterType.indexById == null) {
                    // Each filter's id must be below the number of types, since it indexes this
                    // array; the array is built once and shared for the process.
                    FilterType[] types = FilterTypes.getAll();
                    int[] indices = new int[types.length];
                    for (int j = 0; j < types.length; j++) {
                        indices[types[j].id] = j;
                    }
                    FilterType.indexById = indices;
                }

                int[] mapped = new int[filterCount];
                for (int i = 0; i < filterCount; i++) {
                    // Stores the filter's position in FilterTypes.getAll(), not its id; an id 12
                    // at position 3 becomes 3.
                    mapped[i] = FilterType.indexById[source[i]];
                }

                filterTypes = mapped;
            } else {
                filterTypes = null;
            }
        } else {
            screenRatio = 0;
            isFlagged = false;
            blockedRegions = "";
            filterTypes = null;
        }
    }

    /**
     * Null when the item has no filter, otherwise a one-element array of list positions.
     */
    public final int[] filterTypes;

    /**
     * Prefers a plain "name"; otherwise looks up "names" by the current language code and falls
     * back to "en", giving an empty string if neither exists. Throws when neither key is present
     * or "names" is not an object.
     */
    public static String localizedName(JSONObject obj) {
        if (obj.has("name")) {
            return obj.optString("name");
        } else if (obj.has("names")) {
            JSONObject settings = obj.optJSONObject("names");
            if (settings == null) {
                throw new IllegalStateException("invalid sticker names format " + obj.toString());
            }

            String name = settings.optString(LocaleUtils.getLanguageCode());
            if (name.isEmpty()) {
                name = settings.optString("en");
            }

            return name;
        }

        throw new IllegalStateException("sticker " + obj + " no valid name");
    }

    /**
     * Returns the collage set by a derived constructor, otherwise the frame registered under
     * styleKey in the app's frames map; throws when the key is null or unregistered.
     */
    public final CollageLayout getCollage() {
        if (styleKey == null) {
            throw new AssertionError("invalid style name " + styleId);
        }

        CollageLayout layout = collage;
        if (layout == null) {
            SparseArray cache = CollageLayout.EMPTY_EDGES;
            layout = (CollageLayout) DaguerreApp.instance.getFrames().get(styleKey);
            if (layout == null) {
                throw new AssertionError("frame not exist " + styleKey);
            }
        }

        return layout;
    }

    public final CollageLayout getFrame() {
        return getCollage();
    }

    @Override
    public final String toString() {
        return "name:" + styleName + " type:" + FrameTypeNames.names[frameType];
    }

    /**
     * styleId is the item's array resource id, so this matches only the style built from
     * R.array.style_original.
     */
    public final boolean isOriginal() {
        ConfigHolder.SHARED.impl();
        return R.array.style_original == styleId;
    }

    /**
     * Picks frame ids 0 and 2 for the normal layout and 1 and 3 when adjusted; for image
     * backgrounds the fill is the background value or, when adjusted, its extra. The last two
     * entries are always zero.
     */
    public final x_2 buildLayout(boolean adjusted) {
        int[] ids = (int[]) frameIds.d;
        int index = adjusted ? 1 : 0;
        int top = ids[index], bottom = ids[index + 2];
        int fill = 0;

        if (adjusted) {
            if (background.getType() == 4) {
                fill = background.getExtra();
            }
        } else {
            if (background.getType() == 4) {
                fill = background.getValue();
            }
        }

        return new x_2(new int[] {top, bottom, fill, 0, 0});
    }

    /**
     * Maps token names to resolvers: CURR_TIME and LSTRING, per-photo SHOT_TIMEi and
     * SHOT_LOCATIONi, SHOT_TIME for the first photo and, only when loadMetadata is true,
     * SHOT_LOCATION.
     */
    public static HashMap buildTokenMap(Context context, PhotoAsset set[], boolean loadMetadata) {
        HashMap map = new HashMap(8);

        Date date = new Date();

        map.put("CURR_TIME", new TimeToken(date));
        map.put("LSTRING", new LocaleToken(context));

        for (int i = 0; i < set.length; i++) {
            String timeToken = "SHOT_TIME" + i;
            String locToken = "SHOT_LOCATION" + i;

            PhotoAsset sa = set[i];

            // Looks up metadata only once per photo: a found place with no location is marked
            // NO_LOCATION, but a failed lookup leaves null, so a later call tries again. The
            // PhotoAsset is changed in place.
            if (loadMetadata && sa.location == null) {
                PlaceInfo pi = AppUtils.getMediaMetadata(context, sa.getUri(), sa.getPath());
                if (pi != null) {
                    sa.setPlaceInfo(pi);

                    if (sa.location == null) {
                        sa.location = PhotoAsset.NO_LOCATION;
                    }
                }
            }

            PhotoAsset.Location location;
            if (sa.location != null) {
                location = sa.location;
            } else {
                location = PhotoAsset.NO_LOCATION;
            }

            TimeToken time = new TimeToken(new Date(sa.dateTaken));
            LocationToken loc = new LocationToken(context, location);

            map.put(timeToken, time);
            map.put(locToken, loc);
            if (i == 0) {
                map.put("SHOT_TIME", time);
            }

            // SHOT_LOCATION takes the first photo with a real location; with three photos where
            // only the second has one, it comes from the second.
            if (loadMetadata && !map.containsKey("SHOT_LOCATION")) {
                location = sa.location;
                if (location != null && location != PhotoAsset.NO_LOCATION) {
                    location = (sa.location == null) ? PhotoAsset.NO_LOCATION : sa.location;
                    map.put("SHOT_LOCATION", new LocationToken(context, location));
                }
            }
        }

        // Ensures SHOT_LOCATION exists when metadata was requested, even if no photo had a
        // location.
        if (loadMetadata && !map.containsKey("SHOT_LOCATION")) {
            map.put("SHOT_LOCATION", new LocationToken(context, PhotoAsset.NO_LOCATION));
        }

        return map;
    }

    /**
     * Image counts above 9 throw; a filled cache slot is returned at once, otherwise the list is
     * built from resources, stored and returned.
     */
    public static StyleDescriptor[] loadStyles(Context ctx, int imgCount, boolean isBlockList) {
        if (imgCount > 9) {
            throw new AssertionError("invalid image count " + imgCount);
        }

        StyleDescriptor[][] maps = styleCache[isBlockList ? 1 : 0];
        StyleDescriptor[] descriptors = maps[imgCount];

        if (descriptors != null) {
            if (isBlockList && cachePair != null && ((Integer) cachePair.first).intValue() == imgCount) {
                return (StyleDescriptor[]) cachePair.second;
            }

            return descriptors;
        }

        String fileName = isBlockList ? "cloud_free_order" : "cloud_style_order";
        ConfigHolder.SHARED.impl();
        // Picks the resource array for this image count from the free or style id table.
        final int resId = (isBlockList ? EffectConfig.freeArrayIds : EffectStyleConfig.styleArrayIds)[imgCount];

        String cn = LocaleUtils.detectCountry(ctx);

        Resources res = ctx.getResources();
        try (TypedArray arrays = res.obtainTypedArray(resId)) {
            int len = arrays.length();
            StyleDescriptor[] filtered = new StyleDescriptor[len];

            int n = 0;
            for (int i = 0; i < len; i++) {

                int arrayId = arrays.getResourceId(i, 0);
                try (TypedArray item = res.obtainTypedArray(arrayId)) {
                    int count = item.length();

                    // Accepts 6, 10 or 11 or more slots, the layouts the constructor can decode.
                    if (count != 6 && count != 10 && count < 11) {
                        throw new IllegalStateException("invalid item array length " + count);

                    }

                    StyleDescriptor desc = new StyleDescriptor(item, arrayId);
                    // Styles whose region text contains the detected country code are dropped and
                    // logged.
                    if (!desc.blockedRegions.contains(cn)) {
                        filtered[n] = desc;
                        n++;
                    } else {
                        Log.i("StyleObj", "style " + desc.styleName + " blocked in " + cn);
                    }
                }
            }

            // Trims the array so no null entries reach the sort or the cache.
            if (n < len) {
                filtered = Arrays.copyOf(filtered, n);
            }

            if (cacheKeys[isBlockList ? 1 : 0] == null) {
                File file = new File(ctx.getCacheDir(), fileName);
                cacheKeys[isBlockList ? 1 : 0] = AppUtils.readCloudOrder(file);
            }

            if (cacheKeys[isBlockList ? 1 : 0] != null) {
                // Sorting only happens when the cloud order file gave a result.
                Arrays.sort(filtered, new StyleOrderComparator(isBlockList ? 1 : 0));
            }

            // Single-image styles keep the name from slot 0; above one image, names come from
            // styleNameIds by sorted position, so 53 styles would throw.
            if (imgCount > 0) {
                final boolean use_model_names = imgCount > 1;
                final int[] array = styleNameIds;

                if (use_model_names && filtered.length > array.length) {
                    throw new IllegalStateException("style count out of name range");
                }

                for (int i = 0; i < filtered.length; i++) {
                    filtered[i].itemIndex = i;
                    if (use_model_names) {
                        filtered[i].nameResId = array[i];
                    }
                }
            }

            maps[imgCount] = filtered;
            // The order keys are kept only while some image count for this list is still unloaded.
            if (!AppUtils.containsTile(maps, null)) {
                cacheKeys[isBlockList ? 1 : 0] = null;
            }

            return filtered;
        }
    }

    /**
     * Turns each JSON item's "format" into final text: [TOKEN(arg)] marks are resolved through the
     * token map, then literal backslash-n and backslash-t pairs become newline and tab. Items
     * without "format" give empty strings.
     */
    public static String[] formatTexts(JSONArray style_cfg, HashMap context) {
        String[] normalized = new String[style_cfg.length()];
        ArrayList spans = new ArrayList(2);
        // Matches marks such as [SHOT_TIME(yyyy)], group 1 being the token name and group 2 its
        // argument.
        Pattern r = Pattern.compile("\\[([A-Z0-9_]+)\\(([^)]+)\\)]");

        for (int i = 0; i < style_cfg.length(); i++) {
            JSONObject item = style_cfg.optJSONObject(i);

            StringBuilder builder = new StringBuilder(item.optString("format", ""));
            Matcher matcher = r.matcher(builder);

            while (matcher.find()) {
                // A null map is allowed only when no item contains a mark.
                if (context == null) {
                    throw new IllegalStateException("simple text mark misused " + builder);
                }

                String var = matcher.group(1);
                String arg = matcher.group(2);

                TokenResolver ts = (TokenResolver) context.get(var);
                // Marks with no matching token stay in the text unchanged.
                if (ts != null) {
                    String res = ts.resolve(arg);
                    Triple rep = new Triple(matcher.start(), matcher.end(), res);

                    spans.add(rep);
                }
            }

            // Replacing from the last match backwards keeps earlier start and end offsets valid as
            // lengths change; the loop also empties spans for the next item.
            while (!spans.isEmpty()) {
                Triple rep = (Triple) spans.remove(spans.size() - 1);
                builder.replace((Integer) rep.getFirst(), (Integer) rep.getSecond(), (String) rep.getThird());
            }

            int pos = builder.indexOf("\\n");
            while (pos >= 0) {
                builder.replace(pos, pos + 2, "\n");

                pos = builder.indexOf("\\n");
            }

            pos = builder.indexOf("\\t");
            while (pos >= 0) {
                builder.replace(pos, pos + 2, "\t");

                pos = builder.indexOf("\\t");
            }

            normalized[i] = builder.toString();
        }

        return normalized;
    }

    /**
     * Copies proto but builds a new collage from its layout for the given sizes; a null ratioIndex
     * keeps the layout's own ratio index.
     */
    public StyleDescriptor(StyleDescriptor proto, CGSize contentSIze, CGSize screenSize, Integer ratioIndex) {
        styleId = proto.styleId;
        nameResId = proto.nameResId;
        frameType = proto.frameType;

        itemIndex = proto.itemIndex;
        isFlagged = proto.isFlagged;

        background = proto.background;
        frameIds = proto.frameIds;
        styleKey = proto.styleKey;
        styleName = proto.styleName;

        int croppedRatioIndex = ratioIndex == null ? proto.getCollage().ratioIndex : ratioIndex.intValue();

        collage = new CollageLayout(proto.getCollage(), croppedRatioIndex, contentSIze, screenSize);
        screenRatio = proto.screenRatio;
        filterTypes = proto.filterTypes;

        // blockedRegions is empty here instead of copied from proto.
        blockedRegions = "";
    }

    /**
     * Makes a style from one tile of origin: the collage comes from tile parent, and the name and
     * itemIndex come from idx.
     */
    public StyleDescriptor(StyleDescriptor origin, int parent, int idx) {
        styleId = origin.styleId;
        nameResId = styleNameIds[idx];
        frameType = origin.frameType;

        itemIndex = idx;
        isFlagged = origin.isFlagged;

        background = origin.background;
        frameIds = origin.frameIds;
        styleKey = origin.styleKey;
        styleName = origin.styleName;

        CollageFrameTile tile = origin.getCollage().tiles[parent];
        collage = new CollageLayout(origin.getCollage(), tile);

        screenRatio = origin.screenRatio;

        // Drops the filter at position parent; with filters [a, b, c] and parent 1 the result is
        // [a, c].
        if (origin.filterTypes != null) {
            int[] original = origin.filterTypes;
            int[] types = new int[original.length - 1];

            int dst = 0;
            for (int i = 0; i < original.length; i++) {
                if (i == parent) {
                    continue;
                }

                types[dst] = original[i];
                dst++;
            }

            filterTypes = types;
        } else {
            filterTypes = null;
        }

        blockedRegions = "";
    }

    /**
     * Walks the tiles in order: a curved tile sets transparency true and opacity false and stops;
     * a tile with a shape path sets both false and stops; a non-zero vertex type sets transparency
     * true and moves to the next tile.
     */
    public final void computeFlags() {
        for (CollageFrameTile tile : getCollage().tiles) {
            if (tile.isCurved()) {
                hasTransparency = Boolean.TRUE;
                isOpaque = Boolean.FALSE;

                break;
            } else if (tile.hasShapePath()) {
                hasTransparency = isOpaque = Boolean.FALSE;
                break;
            }

            for (int v : tile.vertexTypes) {
                if (v != 0) {
                    hasTransparency = Boolean.TRUE;
                    break;
                }
            }
        }
        // Values never set in the loop default to not transparent and opaque, so vertex-only
        // transparency still leaves isOpaque true.
        if (hasTransparency == null) {
            hasTransparency = Boolean.FALSE;
        }
        if (isOpaque == null) {
            isOpaque = Boolean.TRUE;
        }
    }
}
