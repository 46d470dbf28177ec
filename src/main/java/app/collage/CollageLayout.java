/*
 * Describes a collage frame: a canvas size, the tiles placed on it, groups of tile edges bound
 * together, packed parallel-edge lists, border, gap, text phases and stickers. One constructor
 * parses all of this from JSON. The other two derive a layout from an existing one, either
 * refitted to a new aspect ratio or with one tile removed, and share its edge tables, phases and
 * stickers. Every constructor ends in layout(), which fits the union of tile bounds inside the
 * border and places each tile. layout() then calls setGap() to pull polygon vertices inward by the
 * gap and refresh the cached maxTileHeight.
 */
package app.collage;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import app.math.FixedMath;

import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.math.CGSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollageLayout {

    public final CollageFrameTile[] tiles;
    /**
     * Maps the low 24 bits of each packed edge, and each group key, to that group's int array
     * built by the JSON constructor.
     */
    public final SparseArray edgeBindings;
    /**
     * One int per entry, holding up to four edge indices as bytes, each stored plus one.
     */
    public final int[] parallelEdges;
    public float gap;
    public float border;
    public float minTileSize;
    public final CGSize size;
    /**
     * A negative value means not yet computed; getMaxTileHeight fills it lazily and setGap
     * overwrites it.
     */
    public float maxTileHeight = -1.0F;
    /**
     * Null until getFlags first runs, then the cached result.
     */
    public Integer flags;
    public final CGRect bounds;
    public final int ratioIndex;
    /**
     * Canvas the tiles are laid out in; size keeps the JSON size unchanged through derived
     * layouts, while this one is refitted.
     */
    public final CGSize canvasSize;
    public final JSONArray stickers;
    public final JSONArray phases;

    /**
     * Refits from to a new aspect ratio within containerSize. ratioIndex 10 takes its shape from
     * sizeRef, or from the container when sizeRef is null; every other index takes it from
     * RATIO_SIZES.
     */
    public CollageLayout(CollageLayout from, int ratioIndex, CGSize containerSize, CGSize sizeRef) {
        super();

        this.ratioIndex = ratioIndex;
        if (this.ratioIndex == 10) {
            if (sizeRef == null) {
                sizeRef = containerSize;
            }
            CGSize canvasSize = CGSize.divide(containerSize, sizeRef);
            float w = canvasSize.width;
            float h = canvasSize.height;

            // Both components become the smaller one, so the scaleBySize call below applies a
            // single factor to the ratio; for components 250 and 160, the width drops to 160.
            if (w < h) {
                canvasSize.height = w;
            } else {
                canvasSize.width = h;
            }

            canvasSize.scaleBySize(sizeRef);
            this.canvasSize = canvasSize;
        } else {
            CGSize ratioSize = RATIO_SIZES[this.ratioIndex];
            CGSize canvas = CGSize.divide(containerSize, ratioSize);

            float w = canvas.width;
            float h = canvas.height;

            if (w < h) {
                canvas.height = w;
            } else {
                canvas.width = h;
            }

            canvas.scaleBySize(ratioSize);
            this.canvasSize = canvas;
        }

        this.size = from.size;
        // Per-axis factor from the old canvas to the new one; bounds, tiles, border and gap are
        // all scaled by it.
        CGSize scale = CGSize.divide(this.canvasSize, from.canvasSize);
        this.bounds = new CGRect(
                from.bounds.originX * scale.width,
                from.bounds.originY * scale.height,
                from.bounds.width * scale.width,
                from.bounds.height * scale.height
        );
        this.edgeBindings = from.edgeBindings;
        this.parallelEdges = from.parallelEdges;
        this.tiles = new CollageFrameTile[from.tiles.length];

        for (int i = 0; i < from.tiles.length; ++i) {
            this.tiles[i] = new CollageFrameTile(from.tiles[i], scale, i);
        }

        // A negative source border means unset and becomes 1.25% of the new canvas width, so a
        // width of 800 gives 10; the gap default is 0.625%, giving 5. Set values scale by the
        // width factor only.
        this.border = (from.border < 0.0F ? 0.0125F * this.canvasSize.width : scale.width * from.border);
        this.gap = (from.gap < 0.0F ? 0.00625F * this.canvasSize.width : scale.width * from.gap);
        this.phases = from.phases;
        this.stickers = from.stickers;
        this.layout(this.border);
    }

    /**
     * Copies from without tileRef, keeping the canvas and renumbering the remaining tiles from
     * zero.
     */
    public CollageLayout(CollageLayout from, CollageFrameTile tileRef) {
        super();

        this.ratioIndex = from.ratioIndex;
        this.canvasSize = new CGSize(from.canvasSize);
        this.size = from.size;
        CGSize scale = CGSize.divide(this.canvasSize, from.canvasSize);
        this.bounds = new CGRect(
                from.bounds.originX * scale.width,
                from.bounds.originY * scale.height,
                from.bounds.width * scale.width,
                from.bounds.height * scale.height
        );
        this.edgeBindings = from.edgeBindings;
        this.parallelEdges = from.parallelEdges;
        int totalNonRefTiles = 0;
        // Has one slot fewer than from, so tileRef must be one of from's tiles by reference, or
        // the loop overruns the array.
        CollageFrameTile[] result = new CollageFrameTile[from.tiles.length - 1];
        CGSize one = new CGSize(1.0f);

        for (CollageFrameTile tile : from.tiles) {
            if (tile != tileRef) {
                // Tiles keep their own geometry at unit scale, and the post-increment gives them
                // consecutive indices.
                result[totalNonRefTiles] = new CollageFrameTile(tile, one, totalNonRefTiles++);
            }
        }

        this.tiles = result;
        this.border = (from.border < 0.0F ? 0.0125F * this.canvasSize.width : scale.width * from.border);
        this.gap = (from.gap < 0.0F ? 0.00625F * this.canvasSize.width : scale.width * from.gap);
        this.phases = from.phases;
        this.stickers = from.stickers;
        this.layout(this.border);
    }

    /**
     * Parses a layout from a size string, a required tiles array, and optional bingingEdges,
     * parallelEdges, ratio, border, gap, phases and stickers.
     */
    public CollageLayout(String layoutName, JSONObject json) throws JSONException {
        super();
        this.canvasSize = new CGSize(json.getString("size"));
        this.size = new CGSize(this.canvasSize.width, this.canvasSize.height);
        boolean overlappedBounds = json.optBoolean("overlappedBounds", false);
        JSONArray tileInfos = json.optJSONArray("tiles");
        if (tileInfos == null) {
            throw new JSONException(layoutName + " tiles can not be null");
        }
        // Each entry is a comma list of tile:edge items, each optionally ending in '*' for extend
        // or '+' for edge; an item without ':' makes substring throw.
        JSONArray bindingEdges = json.optJSONArray("bingingEdges");
        SparseArray bs = bindingEdges == null ? EMPTY_EDGES : new SparseArray(bindingEdges.length() * 2);
        if (bindingEdges != null) {
            for(int i = 0; i < bindingEdges.length(); ++i) {
                String[] subs= bindingEdges.getString(i).split(",");
                int[] ints= new int[subs.length + 1];
                // first slot holds the group key, the rest the packed tile edges
                ints[0] = 16711680 | i + 1;

                int slot = 1;
                int count = subs.length;
                for(int j = 0; j < count; ++j) {
                    String s = subs[j];
                    int index = s.indexOf(':');
                    String tileIndex = s.substring(0, index);
                    // Only the last character is checked and '*' takes precedence, so the edge
                    // flag is set only for a trailing '+'; either marker is removed before the
                    // edge index is parsed.
                    boolean extend = s.charAt(s.length() - 1) == '*';
                    boolean edge = !extend && s.charAt(s.length() - 1) == '+';
                    String edgeIndex = s.substring(index + 1, s.length() - (!extend && !edge ? 0 : 1));
                    ints[slot] = packEdge(Integer.parseInt(tileIndex), Integer.parseInt(edgeIndex), extend, edge);
                    // Keyed by the low 24 bits, which drops the edge bit but keeps the extend bit:
                    // "2:3+" packs to 0x1000203 and is stored under 0x203, while "2:3*" is stored
                    // under 0x10203. A tile edge that appears again is rebound to the later group.
                    bs.put(ints[slot++] & 0xffffff, ints);
                }

                bs.put(ints[0], ints);
            }
        }

        this.edgeBindings = bs;
        JSONArray parallelEdges = json.optJSONArray("parallelEdges");
        int[] is = parallelEdges == null ? EMPTY_PARALLEL : new int[parallelEdges.length()];
        if (parallelEdges != null) {
            for(int i = 0; i < parallelEdges.length(); ++i) {
                String[] array = parallelEdges.getString(i).split(":");
                if (array.length > 4) {
                    throw new JSONException("parallel edges to long");
                }

                // one byte per edge index, stored plus one
                int packed = 0;
                for(String part : array) {
                    // "0:2" packs to (1 << 8) | 3 = 259; each index must stay below 255 to fit its
                    // byte.
                    packed = packed << 8 | Integer.parseInt(part) + 1;
                }
                is[i] = packed;
            }
        }
        this.parallelEdges = is;
        this.tiles = new CollageFrameTile[tileInfos.length()];
        for (int i = 0; i < tileInfos.length(); ++i) {
            tiles[i] = new CollageFrameTile(i, tileInfos.getJSONObject(i), bs, overlappedBounds);
        }

        // Takes the union of all tiles' bounds in JSON units; RectF.union adopts the other rect
        // while this one is empty, so the first tile seeds it.
        RectF rectF = new RectF();
        RectF tileBounds = new RectF();
        for (CollageFrameTile tile : this.tiles) {
            if (tile.hasShapePath()) {
                tile.fillPath.computeBounds(tileBounds, true);
            } else {
                CollageFrameTile.measureBounds(tile.rawVertices, null, tileBounds);
            }
            rectF.union(tileBounds);
        }
        bounds = new CGRect(rectF);
        ratioIndex = json.optInt("ratio", 0);
        phases = json.optJSONArray("phases");
        stickers = json.optJSONArray("stickers");
        // Read as ints, so fractions are dropped. Missing values stay -1 and default to 1.25% and
        // 0.625% of the longer canvas side, which gives 15 and 7.5 for 1200.
        float borderValue = json.optInt("border", -1);
        float gapValue = json.optInt("gap", -1);

        float initialBorder = borderValue < 0.0F ? 0.0125F * this.canvasSize.maxSide() : borderValue;
        float initialGap = gapValue < 0.0F ? 0.00625F * this.canvasSize.maxSide() : gapValue;
        // The gap is set before layout() because layout() may cap it and then applies it through
        // setGap().
        this.gap = initialGap;
        this.layout(initialBorder);
    }

    /**
     * Returns the largest computeMaxGap over all tiles, computed only while the field is negative.
     */
    public final float getMaxTileHeight() {
        if (this.maxTileHeight < 0.0F) {
            this.maxTileHeight = 0.0F;
            for (CollageFrameTile tile : this.tiles) {
                float tile_gap = tile.computeMaxGap();
                if (tile_gap > this.maxTileHeight) {
                    this.maxTileHeight = tile_gap;
                }
            }
        }
        return this.maxTileHeight;
    }

    /**
     * Places every tile on the canvas. The border is capped at half the shorter side. FixedMath
     * then packs scale and translation as float pairs built from the bounds size, twice the border
     * and the bounds centre; x is read with unpackX and y from the low 32 bits.
     */
    public final void layout(float maxBorder) {
        this.border = Math.min(this.canvasSize.minSide() * 0.5F, maxBorder);
        long factor = FixedMath.pack(1.0F, 1.0F);
        long fixedBorders = FixedMath.pack(2.0F * this.border, 2.0F * this.border);
        long scale = FixedMath.combine(1, factor, FixedMath.combine(3, fixedBorders, FixedMath.pack(this.bounds.width, this.bounds.height)));
        long translation = FixedMath.combine(2, FixedMath.combine(1, FixedMath.pack(1.0F, 1.0F), scale), this.bounds.center());
        float min = Float.MAX_VALUE;

        for (CollageFrameTile collageRegion : this.tiles) {

            CGPoint[] vertices = collageRegion.vertices;
            CGPoint[] sourcePoints = collageRegion.sourcePoints;
            Path shapePath = collageRegion.shapePath;
            // Shape tiles keep their source paths and write transformed copies, scaled then
            // translated, into shapePath and clipPathCopy.
            if (shapePath != null) {
                Matrix matrix = new Matrix();
                matrix.postScale(FixedMath.unpackX(scale), Float.intBitsToFloat((int) scale));
                matrix.postTranslate(FixedMath.unpackX(translation), Float.intBitsToFloat((int) translation));
                collageRegion.fillPath.transform(matrix, shapePath);
                collageRegion.clipPath.transform(matrix, collageRegion.clipPathCopy);
            } else {
                // Polygon tiles rebuild sourcePoints from rawVertices on each call, so repeated
                // layouts don't compound; setGap later offsets the vertices from these points.
                for (int i = 0; i < vertices.length; ++i) {
                    sourcePoints[i].set(collageRegion.rawVertices[i]);
                    PointF point = sourcePoints[i];
                    point.x *= FixedMath.unpackX(scale);
                    point.y *= Float.intBitsToFloat((int) scale);
                    point.x += FixedMath.unpackX(translation);
                    point.y += Float.intBitsToFloat((int) translation);
                    vertices[i].set(sourcePoints[i]);
                }
            }

            collageRegion.updateBounds();

            // Only polygon tiles feed the minimum; if there are none, min stays Float.MAX_VALUE.
            if (!collageRegion.hasShapePath()) {
                float gapSize = collageRegion.computeGapSize();
                if (gapSize < min) {
                    min = gapSize;
                }
            }
        }
        // When c_2.o(min, minTileSize, 0.1F) returns false, the new minimum is kept and the gap is
        // capped at half of it, so a minimum of 12 limits the gap to 6.
        if (!com.bumptech.glide.c_2.o(min, this.minTileSize, 0.1F)) {
            this.minTileSize = min;
            this.gap = Math.min(this.gap, min * 0.5F);
        }

        this.setGap(this.gap);
    }

    /**
     * Applies gap to every polygon tile and recomputes maxTileHeight; if the first tile is curved,
     * only the field is stored.
     */
    public final void setGap(float gap) {
        this.gap = gap;
        if (this.tiles[0].isCurved()) {
            return;
        }
        float max = 0.0F;
        for (CollageFrameTile collageRegion : this.tiles) {
            CGPoint[] vertices = collageRegion.vertices;
            float[] gaps = collageRegion.gaps;

            if (!collageRegion.hasShapePath()) {
                collageRegion.strokeWidth = gap;
                // A zero first entry means the gap sizes for this tile have not been computed yet.
                if (gaps[0] == 0.0F) {
                    collageRegion.computeGapSize();
                }

                // Each vertex with a non-zero type moves from its source point along gapOffsets,
                // scaled by gap / gaps[i]: offset (2, 0), gaps[i] of 4 and gap 6 give source + (3,
                // 0).
                for (int i = 0; i < vertices.length; ++i) {
                    if (collageRegion.vertexTypes[i] != 0) {
                        vertices[i].set(collageRegion.gapOffsets[i]);
                        vertices[i].multiply(gap / gaps[i]);
                        vertices[i].addPoint(collageRegion.sourcePoints[i]);
                    }
                }

                collageRegion.updateBounds();
            }

            float maxGap = collageRegion.computeMaxGap();
            if (maxGap > max) {
                max = maxGap;
            }
        }

        // Overwrites the lazy cache with the maximum over all tiles, shape tiles included.
        this.maxTileHeight = max;
    }

    /** The style's text items, each with its format and its look. */
    public final JSONArray getTexts() {
        return phases;
    }

    /**
     * Caches flag bits. Any phase format containing '[' sets 1; a format containing
     * "[SHOT_LOCATION" sets 3 and stops the phase scan. Each macro sticker then adds 4, otherwise
     * a watermark sticker adds 8, so an "[SHOT_LOCATION]" phase plus a watermark sticker give 11.
     */
    public final int getFlags() {
        if (this.flags == null) {
            int result = 0;
            if (this.phases != null && this.phases.length() > 0) {
                for (int i = 0; i < this.phases.length(); ++i) {
                    JSONObject phase = this.phases.optJSONObject(i);
                    if (phase != null) {
                        String format = phase.optString("format", "");
                        if (!format.isEmpty() && format.contains("[")) {
                            if (format.contains("[SHOT_LOCATION")) {
                                result = 3;
                                break;
                            }
                            result = 1;
                        }
                    }
                }
            }
            if (this.stickers != null && this.stickers.length() > 0) {
                for (int i = 0; i < this.stickers.length(); ++i) {
                    JSONObject sticker = this.stickers.optJSONObject(i);
                    if (sticker != null) {
                        if (sticker.optBoolean("macro", false)) {
                            result |= 4;
                        } else if (sticker.optBoolean("watermark", false)) {
                            result |= 8;
                        }
                    }
                }
            }

            this.flags = result;
        }
        return this.flags;
    }

    public static final int[] EMPTY_PARALLEL = new int[0];

    /**
     * Bits 8 to 15 hold the tile index, bits 0 to 7 the edge index, bit 16 extend and bit 24 edge;
     * both indices are masked to 8 bits.
     */
    public static int packEdge(int index, int originalIndex, boolean extend, boolean edge) {
        int value = index & 0xff;
        value <<= 8;
        int flagBits = 0;
        if (edge) { flagBits = 0x1000000; }
        if (extend) { flagBits |= 65536; }
        value |= flagBits;
        value |= originalIndex & 0xff;
        return value;
    }

    public static final SparseArray EMPTY_EDGES = new SparseArray();

    /**
     * Indexed by ratioIndex; the refitting constructor does not read entry 10, because it uses
     * sizeRef for that index.
     */
    public static final CGSize[] RATIO_SIZES;
    static {
        RATIO_SIZES = new CGSize[]{
                new CGSize(1.0F, 1.0F),
                new CGSize(4.0F, 5.0F),
                new CGSize(5.0F, 4.0F),
                new CGSize(3.0F, 4.0F),
                new CGSize(4.0F, 3.0F), new CGSize(2.0F, 3.0F),
                new CGSize(3.0F, 2.0F),
                new CGSize(9.0F, 16.0F),
                new CGSize(16.0F, 9.0F),
                new CGSize(2.0F, 1.0F),
                new CGSize(1.0F, 1.0F)
        };
    }
    /**
     * Labels and ids line up with RATIO_SIZES indices 0 to 9; index 10 has neither.
     */
    public static final String[] RATIO_LABELS = new String[]{"1:1", "4:5", "5:4", "3:4", "4:3", "2:3", "3:2", "9:16", "16:9", "2:1"};
    public static final int[] RATIO_IDS = {
            R.id.ratio_1_1,
            R.id.ratio_4_5,
            R.id.ratio_5_4,
            R.id.ratio_3_4,
            R.id.ratio_4_3,
            R.id.ratio_2_3,
            R.id.ratio_3_2,
            R.id.ratio_9_16,
            R.id.ratio_16_9,
            R.id.ratio_2_1
    };
}
