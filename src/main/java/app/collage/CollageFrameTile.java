/*
 * Builds one collage tile, either from a JSON description or by scaling a template tile to a
 * canvas size, and turns it into android Paths. A tile is either path-based (fillPath, shapePath,
 * clipPath and clipPathCopy come from SVG path data and the vertex arrays are null) or
 * polygon-based (vertices in one or two contours split at baseCount, each with a type and a gap
 * slot). computeGapSize fills gaps and gapOffsets and is the only place that sets concave.
 * computeMaxGap reads concave and strokeWidth and caches its result in cachedMaxGap, which
 * updateBounds clears. buildPath clamps the corner radius to computeMaxGap, draws the outline, and
 * optionally moves and scales it into bounds.
 */
package app.collage;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGRect;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.FilterParams;

import app.math.FixedMath;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.PathParser;

public final class CollageFrameTile {
    public final CGRect bounds;
    public final FilterParams filterParams;
    /**
     * tileType 4 marks circle tiles, and 3 or 4 marks curved ones. baseCount is the vertex count
     * of the first contour, and 0 for path tiles. Bit i of cornerMask keeps vertex i sharp in
     * buildPath. Bit i of presentMask is set when overlappingVertices holds an entry for vertex i
     * of this tile.
     */
    public final int tileType, baseCount, cornerMask, index, presentMask;
    public final boolean boundsClip;
    /**
     * rawVertices holds the points as parsed or scaled, and sourcePoints and vertices are separate
     * copies of them. computeGapSize reads sourcePoints, while buildPath and the gap code read
     * vertices. clipOffsets, when present, is added vertex by vertex in buildPath's box mode.
     * gapOffsets is filled by computeGapSize.
     */
    public final CGPoint[] rawVertices, sourcePoints, vertices, clipOffsets, gapOffsets;
    /**
     * One gap size per vertex. Float.MAX_VALUE means no gap, which is the value type 0 vertices
     * always get.
     */
    public final float[] gaps;
    /**
     * Vertex types run from 0 to 10, and computeGapSize rejects any other value. Type 10 marks a
     * vertex of the second contour, so nextIndex and prevIndex wrap inside that contour.
     */
    public final int[] vertexTypes;
    public final Path shapePath, fillPath, strokePath, clipPath, clipPathCopy;
    public final float rotation;
    /**
     * A cachedMaxGap of -1 means the value has not been computed yet. strokeWidth is shrunk out of
     * the second contour's gap and, for concave tiles, out of the first contour's gap.
     */
    public float cachedMaxGap = -1, strokeWidth;
    public boolean concave;

    // index step to the neighbouring vertex, by vertex type
    public static final int[] neighborOffsets = {0, 1, -1, -1, 1, -1, 1, 1, -1, 0};

    // divisors of the gap size and gap offset, by pair of vertex types
    public static final int[][] typeWeights = {
            null,
            {1, 0, 0, 0, 0, 2, 0, 0, 0, 2},
            {1, 0, 0, 0, 0, 0, 2, 0, 0, 2},
            {1, 0, 0, 0, 0, 0, 0, 2, 0, 2},
            {1, 0, 0, 0, 0, 0, 0, 0, 2, 2},
            {1, 2, 0, 0, 0, 0, 0, 0, 0, 2},
            {1, 0, 2, 0, 0, 0, 0, 0, 0, 2},
            {1, 0, 0, 2, 0, 0, 0, 0, 0, 2},
            {1, 0, 0, 0, 2, 0, 0, 0, 0, 2},
            null,
    };

    // sorted pairs of different vertex types (smaller type << 16 | larger type)
    public static final int[] edgeTypePairs = {0x00000001, 0x00000002, 0x00000005, 0x00000006, 0x00010005,
            0x00020006, 0x00030004, 0x00030009, 0x00040009, 0x00070008, 0x00070009, 0x00080009};

    /**
     * Finds the axis-aligned box of the points and writes it into either destination that is
     * non-null. Returns the packed width and height. points must have at least one element,
     * because points[0] seeds the extremes. Example: (0,0), (2,1), (1,3) gives left 0, top 0,
     * width 2, height 3.
     */
    public static long measureBounds(CGPoint[] points, CGRect boundsDst, RectF pathBounds) {
        PointF p = points[0];
        float left = p.x;
        float right = left;
        float top = p.y;
        float bottom = top;

        for (int i = 0, n = points.length; i < n; i++) {
            p = points[i];
            if (p.x < left) left = p.x;
            if (p.x > right) right = p.x;
            if (p.y < top) top = p.y;
            if (p.y > bottom) bottom = p.y;
        }

        if (boundsDst != null) {
            boundsDst.originX = left;
            boundsDst.originY = top;
            boundsDst.width = right - left;
            boundsDst.height = bottom - top;
        }
        if (pathBounds != null) pathBounds.set(left, top, right, bottom);

        return FixedMath.pack(right - left, bottom - top);
    }

    /**
     * Copy constructor that scales a template tile, given in unit coordinates, to size. Circle
     * tiles are scaled uniformly by the shorter side so they stay round, then shifted by an
     * offset. Every other tile is scaled by width and height separately.
     */
    public CollageFrameTile(CollageFrameTile src, CGSize size, int index) {
        Matrix transform = new Matrix();
        if (src.isCircleType()) {
            float scale = size.minSide();
            long offset = 0;

            // The offset is combined from the shape's centre under the per-axis scale and under
            // the uniform scale. Without it the uniformly scaled shape keeps its unit-space
            // placement relative to the origin.
            if (src.shapePath != null) {
                RectF bounds = new RectF();
                src.shapePath.computeBounds(bounds, true);

                long center = FixedMath.pack(bounds.centerX(), bounds.centerY());
                int order = 2;
                offset = FixedMath.combine(1, FixedMath.scaleXY(center, size.width, size.height, order), FixedMath.scale(center, scale));
            }

            transform.postScale(size.minSide(), size.minSide());
            // The packed long keeps Y in its low 32 bits, so the cast followed by intBitsToFloat
            // recovers Y.
            transform.postTranslate(FixedMath.unpackX(offset), Float.intBitsToFloat((int) offset));
        } else {
            transform.preScale(size.width, size.height);
        }

        // Polygon template: the tile keeps its vertices and drops all paths.
        if (src.shapePath == null) {
            fillPath = shapePath = clipPath = clipPathCopy = null;

            CGPoint[] points = src.rawVertices;

            // Circle polygons follow the same rule as circle paths. Every vertex is scaled by the
            // shorter side, then moved by an offset built from the box centre under both scalings.
            if (src.isCircleType()) {
                CGRect bounds = new CGRect();
                measureBounds(points, bounds, null);
                long center = bounds.center();
                float sx = size.width;
                float sy = size.height;
                bounds.originX *= sx;
                bounds.originY *= sy;
                bounds.width *= sx;
                bounds.height *= sy;
                long offset = FixedMath.combine(1, bounds.center(), FixedMath.scale(center, size.minSide()));

                CGPoint[] transformed = new CGPoint[points.length];
                for (int i = 0; i < points.length; i++) {
                    transformed[i] = CGPoint.scale(points[i], size.minSide());
                    transformed[i].x += FixedMath.unpackX(offset);
                    transformed[i].y += Float.intBitsToFloat((int) offset);
                }
                rawVertices = transformed;
            } else {
                // Example for other tiles: vertex (0.5, 0.25) with size 200x100 becomes (100, 25).
                CGPoint[] transformed = new CGPoint[points.length];
                for (int i = 0; i < points.length; i++) {
                    PointF p = points[i];
                    transformed[i] = new CGPoint(p.x * size.width, p.y * size.height);
                }
                rawVertices = transformed;
            }

            // Three separate arrays let later edits of vertices leave the sourcePoints that
            // computeGapSize reads unchanged.
            vertices = CGPoint.copyArray(sourcePoints = CGPoint.copyArray(rawVertices));

            // vertexTypes is the template's own array, not a copy, so every tile built from one
            // template shares it.
            vertexTypes = src.vertexTypes;
            presentMask = src.presentMask;

            CGRect bounds = new CGRect();
            measureBounds(vertices, bounds, null);
            this.bounds = bounds;

            // The gaps array is cloned so later gap updates on this tile leave the template's
            // array alone. The copy of gapOffsets is deep, so its CGPoint elements are this
            // tile's own objects.
            gapOffsets = CGPoint.copyArray(src.gapOffsets);
            gaps = src.gaps.clone();
        } else {
            // All four paths go through the same matrix, so fill, shape and clip stay aligned.
            fillPath = new Path();
            shapePath = new Path();
            clipPath = new Path();
            clipPathCopy = new Path();

            src.fillPath.transform(transform, fillPath);
            src.shapePath.transform(transform, shapePath);
            src.clipPath.transform(transform, clipPath);
            src.clipPathCopy.transform(transform, clipPathCopy);

            vertices = null;
            vertexTypes = null;
            presentMask = 0;
            rawVertices = null;
            sourcePoints = null;
            gaps = null;
            gapOffsets = null;

            RectF pathBounds = new RectF();
            shapePath.computeBounds(pathBounds, true);
            // For path tiles, bounds always come from the transformed shapePath.
            bounds = new CGRect(pathBounds.left, pathBounds.top, pathBounds.width(), pathBounds.height());
        }

        this.index = index;
        tileType = src.tileType;
        filterParams = new FilterParams(src.filterParams);
        baseCount = src.baseCount;
        cornerMask = src.cornerMask;
        boundsClip = src.boundsClip;
        // clipOffsets is shared with the template by reference.
        clipOffsets = src.clipOffsets;
        rotation = src.rotation;

        if (src.strokePath == null) {
            strokePath = null;
        } else {
            strokePath = new Path();
            src.strokePath.transform(transform, strokePath);
        }
    }

    /**
     * Parses a tile from JSON. A "path" key makes a path tile. Otherwise "vertices" and
     * "verticesType" are required, and getString throws JSONException when either is missing.
     * overlappingVertices is only used to build presentMask.
     */
    public CollageFrameTile(int index, JSONObject description, SparseArray overlappingVertices, boolean legacy) throws JSONException {
        if (description.has("path")) {
            gapOffsets = null;
            gaps = null;
            rawVertices = sourcePoints = vertices = null;
            vertexTypes = null;
            presentMask = 0;

            fillPath = PathParser.createPathFromPathData(description.getString("path"));
            shapePath = new Path(fillPath);

            String clipPathSvg = description.optString("clipPath", "");
            // When clipPath is absent or empty, it becomes a copy of the shape.
            clipPath = clipPathSvg.isEmpty() ? new Path(shapePath) : PathParser.createPathFromPathData(clipPathSvg);
            clipPathCopy = new Path(clipPath);

            RectF bounds = new RectF();
            shapePath.computeBounds(bounds, true);
            this.bounds = new CGRect(bounds.left, bounds.top, bounds.width(), bounds.height());

            baseCount = 0;
        } else {
            fillPath = shapePath = clipPath = clipPathCopy = null;

            int[] off = new int[1];
            // off[0] receives the index where the second contour starts, or the total count if
            // there is only one contour.
            CGPoint[] polygons = parseVertices(description.getString("vertices"), off);
            baseCount = off[0];
            vertices = CGPoint.copyArray(sourcePoints = CGPoint.copyArray(rawVertices = polygons));
            gapOffsets = new CGPoint[vertices.length];
            // Offsets start at zero, and gaps start at "no gap", until computeGapSize runs.
            for (int i = 0; i < gapOffsets.length; i++) gapOffsets[i] = new CGPoint(0, 0);

            gaps = new float[vertices.length];
            Arrays.fill(gaps, Float.MAX_VALUE);

            // parse vertices types
            String typesStr = description.getString("verticesType");
            // The entry count is the comma count plus one, so "0,1, 9" gives 3 types. Spaces and
            // tabs are also delimiters. A trailing comma asks for one more token than exists, and
            // nextToken then throws NoSuchElementException.
            int len = 1;
            for (int i = 0; i < typesStr.length(); i++) if (typesStr.charAt(i) == ',') len++;
            int[] types = new int[len];
            StringTokenizer tk = new StringTokenizer(typesStr, ", \t");
            for (int i = 0; i < len; i++) types[i] = Integer.parseInt(tk.nextToken());
            vertexTypes = types;

            int mask = 0;
            // The loop does nothing when the array is empty. Otherwise vertex i sets bit i when
            // the packed edge key for (index, i) has a value.
            for (int i = 0; overlappingVertices.size() > 0 && i < vertexTypes.length; i++) {
                if (overlappingVertices.get(CollageLayout.packEdge(index, i, false, false)) != null) {
                    mask |= 1 << i;
                }
            }

            presentMask = mask;

            CGRect bounds = new CGRect();
            measureBounds(vertices, bounds, null);
            this.bounds = bounds;
        }

        this.index = index;
        tileType = description.optInt("type", 0);
        filterParams = new FilterParams();
        filterParams.filterType = description.optInt("filter", 0);
        description.optBoolean("hFlipped", false);     // read, value unused
        // boundsClip defaults to true unless legacy is set.
        boundsClip = description.optBoolean("boundsClip", !legacy);

        // decode cornerMask
        int cornerMask = 0;
        // Character i sets bit i, so "0110" gives mask 6, which keeps corners 1 and 2 sharp. Any
        // character other than 0 or 1 throws AssertionError.
        String binaryMask = description.optString("roundCornerMask", "");
        for (int i = 0; i < binaryMask.length(); i++) {
            char ch = binaryMask.charAt(i);
            if (ch == '0' || ch == '1') {
                cornerMask |= (ch - '0') << i;
            } else {
                throw new AssertionError("invalid binary mask string " + binaryMask);
            }
        }
        this.cornerMask = cornerMask;

        // optString returns the null default when "clipOffset" is absent, and parseVertices then
        // returns null.
        clipOffsets = parseVertices(description.optString("clipOffset", null), null);

        String strokeClip = description.optString("strokePath", "");
        strokePath = strokeClip.isEmpty() ? null : PathParser.createPathFromPathData(strokeClip);

        rotation = (float) description.optDouble("rotate", 0);
    }

    // parses "{x, y}" pairs; a "|" token marks where the second contour starts
    public static CGPoint[] parseVertices(String str, int[] splitDst) {
        // null input returns null, which is how an absent "clipOffset" becomes a null clipOffsets.
        if (str == null) {
            return null;
        }
        CGPoint[] points = new CGPoint[10];
        // Braces, commas, colons and whitespace are all separators. So "{1, 2}, {3, 4} | {5, 6}"
        // yields the tokens 1 2 3 4 | 5 6, which gives 3 points with split 2.
        StringTokenizer tk = new StringTokenizer(str, "{}, \t:");
        int split = 0;
        int count = 0;
        while (tk.hasMoreTokens()) {
            String token = tk.nextToken();
            if (token.equals("|")) {
                token = tk.nextToken();
                split = count;
            }
            // The array doubles when full, so 10 is only the starting capacity.
            if (count == points.length) points = Arrays.copyOf(points, count * 2);
            // Each point takes two numeric tokens. An odd count makes nextToken throw
            // NoSuchElementException.
            points[count++] = new CGPoint(Float.parseFloat(token), Float.parseFloat(tk.nextToken()));
        }
        if (splitDst != null) {
            // With no "|", or with "|" before the first point, split stays 0 and the whole list
            // counts as one contour.
            splitDst[0] = split <= 0 ? count : split;
        }
        return Arrays.copyOf(points, count);
    }

    /**
     * Call this after vertices or the shape change. It clears the cached max gap and recomputes
     * bounds in place from the path or the vertices. Tiles without a stroke have their bounds
     * rounded outward.
     */
    public void updateBounds() {
        cachedMaxGap = -1;

        if (hasShapePath()) {
            RectF bounds = new RectF();
            shapePath.computeBounds(bounds, true);
            this.bounds.originX = bounds.left;
            this.bounds.originY = bounds.top;
            this.bounds.width = bounds.width();
            this.bounds.height = bounds.height();
        } else {
            CGRect box = this.bounds != null ? this.bounds : new CGRect();
            measureBounds(vertices, box, null);
            if (strokeWidth == 0) this.bounds.roundOutward();
        }
    }

    /**
     * For each corner of the first contour, takes the cross product of its two edges divided by
     * the length of the chord between its neighbours, and keeps the smallest. Returns 0 as soon as
     * a corner's cross product differs in sign from the first corner's, so any turn against the
     * first corner's direction gives 0.
     */
    public float minVertexGap(CGPoint[] points) {
        long p0 = points[0].toPacked();
        long p1 = points[nextIndex(0)].toPacked();
        long p2 = points[nextIndex(nextIndex(0))].toPacked();
        float a = FixedMath.cross(FixedMath.combine(1, p1, p0), FixedMath.combine(1, p2, p1));
        float gap = Math.abs(a / FixedMath.length(FixedMath.combine(1, p0, p2)));

        for (int i = 1; i < baseCount; i++) {
            p0 = points[i].toPacked();
            p1 = points[nextIndex(i)].toPacked();
            p2 = points[nextIndex(nextIndex(i))].toPacked();

            float b = FixedMath.cross(FixedMath.combine(1, p1, p0), FixedMath.combine(1, p2, p1));
            if (Math.signum(b) != Math.signum(a)) return 0;

            float g1 = Math.abs(b / FixedMath.length(FixedMath.combine(1, p0, p2)));
            gap = Math.min(gap, g1);
        }

        return gap;
    }

    /**
     * Returns the largest corner radius the tile allows. Path tiles give 0, and rectangles give
     * half the shorter side, for example 20 for a 100x40 box. Only the general polygon result is
     * stored in cachedMaxGap.
     */
    public float computeMaxGap() {
        if (cachedMaxGap >= 0) return cachedMaxGap;
        if (shapePath != null) return 0;

        if (isRectangle()) return Math.min(bounds.width, bounds.height) / 2;

        if (vertices.length == 3) {
            CGPoint v0 = vertices[0];
            CGPoint v1 = vertices[1];
            CGPoint v2 = vertices[2];

            CGPoint p10 = CGPoint.difference(v1, v0);
            CGPoint p02 = CGPoint.difference(v2, v0);
            CGPoint p12 = CGPoint.difference(v2, v1);

            // area is twice the triangle's area, so area / perimeter is the inradius. Example: a
            // 3-4-5 right triangle has cross 12 and perimeter 12, giving radius 1.
            float area = Math.abs(p10.cross(p02));
            float triLength = p10.length() + p02.length() + p12.length();

            return area / triLength;
        }

        int split = baseCount;
        // The first contour loses twice the stroke width only when computeGapSize has marked the
        // tile concave. The second contour always loses it and is clamped at 0.
        float gap = minRangeGap(vertices, 0, split) - (concave ? strokeWidth * 2 : 0);
        if (split < vertices.length) {
            gap = Math.min(gap, Math.max(minRangeGap(vertices, split, vertices.length) - strokeWidth * 2, 0));
        }
        return (cachedMaxGap = gap);
    }

    /**
     * For each vertex v in [first, last), wrapping inside that range, finds the radius of the
     * circle touching edge v→v1 and the lines of both neighbouring edges, and returns the
     * smallest. An empty range returns Float.MAX_VALUE.
     */
    public static float minRangeGap(CGPoint[] points, int first, int last) {
        int count = last - first;
        float gap = Float.MAX_VALUE;

        for (int i = 0; i < count; i++) {
            int v = i + first;
            int v0 = ((i + count - 1) % count) + first;
            int v1 = ((i + 1) % count) + first;
            int v2 = ((i + 2) % count) + first;

            CGPoint p0 = points[v];                             // center vertex
            CGPoint pl = CGPoint.difference(points[v0], p0);    // left to center
            CGPoint pr = CGPoint.difference(points[v1], p0);    // right to center
            CGPoint right = CGPoint.difference(points[v1], points[v2]);  // right to next

            // per is zero when the edge into v and the edge after v1 are parallel. In that branch
            // g is half the distance from v1 to the line through v0 and v. Example: square (0,0),
            // (10,0), (10,10), (0,10) at v = 0 gives |−100| * 0.5 / 10 = 5.
            float per = Math.abs(pl.cross(right));
            float g;
            if (com.bumptech.glide.c_2.o(per, 0, 0.1f)) {
                g = Math.abs(pl.cross(pr) * 0.5f) / pl.length();
            } else {
                CGPoint q0 = new CGPoint();
                // Otherwise q0 is where the two neighbouring edge lines meet. g is the triangle
                // q0, v, v1's cross divided by (|ql| + |qr| − |pr|), which is the radius of the
                // circle tangent to side v-v1 and to the other two sides' extensions.
                intersectLines(points[v0], points[v], points[v1], points[v2], q0);

                CGPoint ql = CGPoint.difference(p0, q0);
                CGPoint qr = CGPoint.difference(points[v1], q0);
                g = Math.abs(ql.cross(qr) / (ql.length() + qr.length() - pr.length()));
            }

            if (g < gap) gap = g;
        }

        return gap;
    }

    /**
     * Writes into dst where line p1-p2 meets line p3-p4. Each line is written as a·x + b·y + c = 0
     * and solved by Cramer's rule. Example: (0,0)-(1,0) and (2,0)-(2,1) give det 1 and the point
     * (2, 0).
     */
    public static void intersectLines(CGPoint p1, CGPoint p2, CGPoint p3, CGPoint p4, CGPoint dst) {
        float a1 = p2.y - p1.y;
        float b1 = p1.x - p2.x;
        float c1 = p2.x * p1.y - p1.x * p2.y;

        float a2 = p4.y - p3.y;
        float b2 = p3.x - p4.x;
        float c2 = p4.x * p3.y - p3.x * p4.y;

        // When the c_2.o check on a1·b2 and b1·a2 passes, the lines are treated as parallel. dst
        // is then either left untouched, or gets the same value in both coordinates. Callers
        // therefore preset dst, as insetDistance does with (-1, -1).
        if (com.bumptech.glide.c_2.o(a1 * b2, b1 * a2, 0.001f)) {
            // parallel lines
            if (com.bumptech.glide.c_2.o((a1 + b1) * c2, (a2 + b2) * c1, 0.001f)) {
                return;
            } else {
                float dist = (float) (Math.abs(c2 - c1) / Math.sqrt(b1 * b1 + a1 * a1));
                dst.set(dist, dist);
                return;
            }
        }

        float det = a1 * b2 - a2 * b1;
        dst.x = (b1 * c2 - b2 * c1) / det;
        dst.y = (a2 * c1 - a1 * c2) / det;
    }

    /**
     * Casts the bisector of the corner at p0 (between the directions to pn and pl) onto segment
     * pn-pr, or onto line pl-pr when the hit misses that segment. Returns the distance from that
     * hit point to the line through p0 and the chosen edge end. gapOffset receives the hit point
     * relative to p0.
     */
    public static float insetDistance(CGPoint p0, CGPoint pl, CGPoint pr, CGPoint pn, CGPoint gapOffset) {
        PointF dl = CGPoint.difference(pn, p0);
        float len = dl.length();
        dl.x /= len;
        dl.y /= len;

        PointF dr = CGPoint.difference(pl, p0);
        len = dr.length();
        dr.x /= len;
        dr.y /= len;

        CGPoint q0 = new CGPoint(dl.x + dr.x, dl.y + dr.y);
        CGPoint qn;

        // A vertical bisector cannot use the slope form, so the second point is placed one unit
        // above p0.
        if (q0.x == 0) {
            qn = new CGPoint(p0.x, p0.y + 1);
        } else {
            qn = new CGPoint(p0.x + 100, p0.y + (q0.y / q0.x) * 100);
        }

        CGPoint q1 = new CGPoint(-1, -1);
        intersectLines(pn, pr, p0, qn, q1);

        float d0 = CGPoint.distance(pr, pn);
        float dp1 = CGPoint.distance(q1, pn);
        float dp2 = CGPoint.distance(q1, pr);

        // d0 equal to dp1 + dp2 means q1 lies between pr and pn. In that case the bisector stays
        // on that segment, and pn becomes the edge end for the distance.
        if (!com.bumptech.glide.c_2.o(d0, dp1 + dp2, 0.1f)) {
            intersectLines(pl, pr, p0, qn, q1);
        } else {
            pl = pn;
        }

        q1.subtractPoint(p0);
        CGPoint edge = CGPoint.difference(pl, p0);

        if (gapOffset != null) gapOffset.set(q1);
        return Math.abs(q1.cross(edge) / edge.length());
    }

    public boolean isCurved() {
        return tileType == 4 || tileType == 3;
    }

    public boolean isCircleType() {
        return tileType == 4;
    }

    public boolean hasShapePath() {
        return shapePath != null;
    }

    public boolean isRectangle() {
        return vertices.length == 4
                && ((vertices[0].x == vertices[1].x && vertices[1].y == vertices[2].y && vertices[2].x == vertices[3].x && vertices[3].y == vertices[0].y)
                || (vertices[0].y == vertices[1].y && vertices[1].x == vertices[2].x && vertices[2].y == vertices[3].y && vertices[3].x == vertices[0].x));
    }

    /**
     * Returns the outline for the given vertices, or a copy of shapePath when vertices is null.
     * radius is first clamped to computeMaxGap. A non-null boxMode asks for box mode and reports
     * back whether the result can be treated as a plain box. raw skips the move and scale into
     * bounds.
     */
    public Path buildPath(CGPoint[] vertices, Path shapePath, float radius, float inset, boolean raw, boolean[] boxMode) {
        radius = Math.min(radius, computeMaxGap());

        if (boxMode != null) boxMode[0] = false;

        Path path = new Path();
        RectF boxBounds = new RectF();
        if (shapePath != null && vertices == null) {
            path.set(shapePath);
            path.computeBounds(boxBounds, true);
        } else {
            CGPoint[] activeVertices = vertices;
            CGPoint[] clip = clipOffsets;

            // Clip offsets are only applied in box mode, and only to a copy, so the caller's
            // vertices are left unchanged.
            if (boxMode != null && clip != null) {
                activeVertices = CGPoint.copyArray(vertices);
                for (int i = 0; i < activeVertices.length; i++) activeVertices[i].addPoint(clip[i]);
            }

            measureBounds(activeVertices, null, boxBounds);

            if (boxMode != null && boundsClip) {
                path.addRect(boxBounds, Path.Direction.CW);
                boxMode[0] = isRectangle() && radius < 1;
            } else if (isRectangle()) {
                // Android takes radii as x,y pairs for the rectangle's corners in order, so vertex
                // i fills slots 2i and 2i+1. Example: cornerMask 0b0101 leaves corners 0 and 2 at
                // 0.
                float[] rxry = new float[8];
                for (int i = 0; i < activeVertices.length; i++) {
                    int corner = 1 << i;
                    boolean skip = boxMode != null && vertexTypes[i] == 0;
                    if ((corner & cornerMask) != 0 || skip) {
                        // keep the corner sharp
                    } else {
                        rxry[2 * i + 0] = radius;
                        rxry[2 * i + 1] = radius;
                    }
                }

                if (boxMode != null) boxMode[0] = radius < 1 || strokeWidth == 0;
                path.addRoundRect(boxBounds, rxry, Path.Direction.CW);
            } else {
                // The box flag starts true only when there is no stroke and there are no clip
                // offsets. A sharp type 0 corner later clears it.
                if (boxMode != null) boxMode[0] = strokeWidth == 0 && clip == null;

                int split = baseCount;

                // Below one unit of radius the polygon is drawn with straight edges only. The
                // first contour starts at its last vertex so that the loop closes the ring.
                if (radius < 1) {
                    // rounding is off, do a fast branch
                    PointF first;

                    first = activeVertices[split - 1];
                    path.moveTo(first.x, first.y);
                    for (int i = 0; i < split; i++) {
                        PointF p = activeVertices[i];
                        path.lineTo(p.x, p.y);
                    }

                    if (split < activeVertices.length) {
                        first = activeVertices[split];
                        path.moveTo(first.x, first.y);
                        for (int i = split + 1; i < activeVertices.length; i++) {
                            PointF p = activeVertices[i];
                            path.lineTo(p.x, p.y);
                        }
                    }
                }
                // center part of path
                else {
                    // Starting at the midpoint of the edge from the last vertex to the first lets
                    // the first arc's joining line begin on a straight edge.
                    PointF lastVertex = activeVertices[split - 1];
                    PointF firstVertex = activeVertices[0];
                    CGPoint moveTo = new CGPoint(lastVertex.x + firstVertex.x, lastVertex.y + firstVertex.y);
                    moveTo.divide(2);

                    // special case for triangles
                    if (activeVertices.length == 3) {
                        CGPoint lv = activeVertices[activeVertices.length - 1];
                        CGPoint cv = activeVertices[0];
                        CGPoint rv = activeVertices[1];

                        CGPoint al = CGPoint.difference(lv, cv);
                        CGPoint la = new CGPoint(-al.x, -al.y);
                        CGPoint ar = CGPoint.difference(rv, cv);
                        CGPoint lr = CGPoint.difference(rv, lv);
                        float alLength = al.length();
                        float arLength = ar.length();
                        float lrLength = lr.length();
                        float off = la.cross(ar) > 0 ? 0 : inset * 2;

                        float per = alLength + arLength + lrLength;
                        float area = Math.abs(al.cross(ar));
                        // mid is (off + radius) divided by the inradius. Scaling the
                        // corner-to-incentre vector by it gives c, the centre of a circle of that
                        // radius tangent to both edges at cv. ratio then sets how far along cv→lv
                        // the path starts.
                        float mid = (off + radius) * per / area;

                        CGPoint c = new CGPoint(
                                rv.x * alLength + (lv.x * arLength + cv.x * lrLength),
                                rv.y * alLength + (lv.y * arLength + cv.y * lrLength));
                        c.divide(per);
                        c.negate();
                        c.addPoint(cv);
                        c.multiply(mid);
                        c.negate();
                        c.addPoint(cv);

                        float cos = (al.y * ar.y + al.x * ar.x) / (alLength * arLength);
                        float ratio = (float) Math.sqrt((1 - cos) / 2) * CGPoint.distance(c, cv) / CGPoint.distance(lv, cv);
                        moveTo = CGPoint.difference(lv, cv);
                        moveTo.multiply(ratio);
                        moveTo.addPoint(cv);
                    }

                    path.moveTo(moveTo.x, moveTo.y);
                    for (int i = 0; i < split; i++) {
                        if (((1 << i) & cornerMask) != 0) {
                            PointF p = activeVertices[i];
                            path.lineTo(p.x, p.y);
                        } else if (boxMode != null && vertexTypes[i] == 0) {
                            // vertex type 0: leave a sharp corner instead of an arc
                            PointF p = activeVertices[i];
                            path.lineTo(p.x, p.y);
                            boxMode[0] = false;
                        } else {
                            // if corner is not in preserve list then round it
                            addRoundedArc(path, activeVertices, 0, i, split, inset, radius);
                        }
                    }
                    path.close();

                    // second contour, if any
                    if (split < activeVertices.length) {
                        // The second contour uses its own index range, so its arcs wrap inside
                        // [split, length).
                        PointF lastPoint = activeVertices[activeVertices.length - 1];
                        PointF splitPoint = activeVertices[split];
                        CGPoint first = new CGPoint(lastPoint.x + splitPoint.x, lastPoint.y + splitPoint.y);
                        first.divide(2);
                        path.moveTo(first.x, first.y);

                        for (int i = split; i < activeVertices.length; i++) {
                            if (((1 << i) & cornerMask) != 0) {
                                PointF p = activeVertices[i];
                                path.lineTo(p.x, p.y);
                            } else {
                                addRoundedArc(path, activeVertices, split, i, activeVertices.length, inset, radius);
                            }
                        }
                    }
                }

                path.close();
            }
        }

        // The path is moved so that the box's top-left sits at the origin. When the four c_2.o
        // checks do not all pass, it is also scaled to the tile bounds' size. Example: a box 110
        // wide against bounds 100 wide gives sx ≈ 0.909.
        if (!raw) {
            Matrix m = new Matrix();
            m.postTranslate(-boxBounds.left, -boxBounds.top);

            if (com.bumptech.glide.c_2.o(bounds.originX, boxBounds.left, 0.01f)
                    && com.bumptech.glide.c_2.o(bounds.originY, boxBounds.top, 0.01f)
                    && com.bumptech.glide.c_2.o(bounds.width, boxBounds.width(), 0.01f)
                    && com.bumptech.glide.c_2.o(bounds.height, boxBounds.height(), 0.01f)) ;
            else {
                float sx = this.bounds.width / boxBounds.width();
                float sy = this.bounds.height / boxBounds.height();
                m.postScale(sx, sy);
            }

            path.transform(m);
        }

        return path;
    }

    /**
     * Type 10 vertices wrap inside the second contour, and all others wrap inside [0, baseCount).
     * Example: length 7 and baseCount 4 give nextIndex(6) = 4 for a type 10 vertex, and
     * nextIndex(3) = 0.
     */
    public int nextIndex(int index) {
        int type = vertexTypes[index];
        return type == 10 ? (index - baseCount + 1) % (vertices.length - baseCount) + baseCount : (index + 1) % baseCount;
    }

    /**
     * Mirrors nextIndex. With length 7 and baseCount 4, prevIndex(4) for type 10 is 6, and
     * prevIndex(0) is 3.
     */
    public int prevIndex(int index) {
        int type = vertexTypes[index];
        return type == 10 ? (index - baseCount + vertices.length - baseCount - 1) % (vertices.length - baseCount) + baseCount : (index + baseCount - 1) % baseCount;
    }

    /**
     * Combines the packed endpoints of the edge from index to its contour-aware successor, then
     * scales the result by one half.
     */
    public long edgeCode(CGPoint[] vertices, int index) {
        int v0 = index;
        int v1 = nextIndex(index);
        return FixedMath.scale(FixedMath.combine(0, vertices[v0].toPacked(), vertices[v1].toPacked()), 0.5f);
    }

    /**
     * Edges between vertices of the same type return 90 when they run more horizontally than
     * vertically, otherwise 0. Example: dx 10, dy 2 gives 90. Mixed types return 90 only when
     * their sorted pair is listed in edgeTypePairs, so types 5 and 1 give 90 and types 1 and 3
     * give 0.
     */
    public float cornerAngle(int index) {
        int type0 = vertexTypes[index];
        int type1 = vertexTypes[nextIndex(index)];

        if (type0 == type1) {
            CGPoint p0 = vertices[index];
            CGPoint p1 = vertices[nextIndex(index)];
            float dx = p1.x - p0.x;
            float dy = p1.y - p0.y;

            if (Math.abs(dx) > Math.abs(dy)) return 90;
            else return 0;
        } else {
            int l = Math.min(type0, type1);
            int r = Math.max(type0, type1);
            int pair = (l << 16) | r;

            int lo = 0, hi = edgeTypePairs.length - 1;
            int found = -1;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                if (edgeTypePairs[mid] < pair) lo = mid + 1;
                else if (edgeTypePairs[mid] > pair) hi = mid - 1;
                else {
                    found = mid;
                    break;
                }
            }

            if (found < 0) return 0;
            return 90;
        }
    }

    /**
     * Appends the rounded corner at basePoint, with neighbours taken cyclically inside [first, n).
     * The centre q lies on the line from the corner to the incentre of the corner triangle, scaled
     * by inset0 / inradius, so the circle of radius inset0 touches both edges. Example: a right
     * angle with legs of 10 and inset0 5 puts q at 5√2 from the corner.
     */
    public static void addRoundedArc(Path path, CGPoint[] polygons, int first, int basePoint, int n, float gap, float radius) {
        int count = n - first;
        int basePointIndex = basePoint;
        int leftPointIndex = ((basePoint - first + count - 1) % count) + first;
        int rightPointIndex = ((basePoint - first + 1) % count) + first;

        CGPoint basePoint0 = polygons[basePointIndex];
        CGPoint leftPoint0 = polygons[leftPointIndex];
        CGPoint rightPoint0 = polygons[rightPointIndex];

        CGPoint right0u = CGPoint.difference(leftPoint0, basePoint0);
        CGPoint right1u = new CGPoint(-right0u.x, -right0u.y);
        CGPoint right2u = CGPoint.difference(rightPoint0, basePoint0);
        PointF leftrightu = CGPoint.difference(rightPoint0, leftPoint0);

        float right0u_length = right0u.length();
        float right2u_length = right2u.length();
        float leftrightu_length = leftrightu.length();

        // A non-positive cross marks the other winding. There the radius grows by twice gap, and
        // the sweep runs the opposite way.
        boolean clockwise = right1u.cross(right2u) > 0;
        float inset0 = radius + (clockwise ? 0 : gap * 2);
        float area = Math.abs(right0u.cross(right2u));
        float perimeter = right0u_length + right2u_length + leftrightu_length;
        float insetRadius = inset0 * perimeter / area;

        CGPoint q = new CGPoint(
                basePoint0.x * leftrightu_length + leftPoint0.x * right2u_length + rightPoint0.x * right0u_length,
                basePoint0.y * leftrightu_length + leftPoint0.y * right2u_length + rightPoint0.y * right0u_length);
        q.divide(perimeter);
        q.negate();
        q.addPoint(basePoint0);
        q.multiply(insetRadius);
        q.negate();
        q.addPoint(basePoint0);

        float lra;
        // The sweep is π minus the corner's interior angle, so a 90° corner sweeps 90°.
        lra = (float) (Math.PI - Math.acos((right0u.x * right2u.x + right0u.y * right2u.y) / (right0u_length * right2u_length)));
        lra *= (clockwise ? 1 : -1);

        // The start angle is the direction toward the left neighbour turned by a quarter turn,
        // which is where the circle touches that edge.
        float angle = (float) Math.acos(right0u.x / right0u.length());
        if (right0u.y < 0) angle = 6.2831855f - angle;
        angle += 3.1415927f / (clockwise ? 2 : -2);

        float diameter = inset0 * 2f;
        CGRect circleBound = new CGRect(q.x - diameter / 2, q.y - diameter / 2, diameter, diameter);
        CGRect bounds = circleBound;
        RectF arcBound = new RectF(bounds.originX, bounds.originY, bounds.originX + bounds.width, bounds.originY + bounds.height);
        path.arcTo(arcBound, (float) Math.toDegrees(angle), (float) Math.toDegrees(lra));
    }

    /**
     * Vertices of the same type take the smaller of the two gaps. Otherwise an edge rated 0 by
     * cornerAngle picks b, and one rated 90 picks a.
     */
    public float pickMinGap(float a, float b, int vertex) {
        int v0 = vertex;
        int v1 = nextIndex(vertex);

        if (vertexTypes[v0] == vertexTypes[v1]) return Math.min(a, b);
        if (cornerAngle(vertex) == 0) return b;
        return a;
    }

    /**
     * Fills gaps and gapOffsets for every vertex from sourcePoints and returns the smallest gap.
     * It returns 0 when every vertex is type 0, and throws AssertionError when the smallest gap is
     * zero or below. Type 9 vertices turning the other way set concave, which computeMaxGap reads
     * afterward.
     */
    public float computeGapSize() {
        float gap = Float.MAX_VALUE;

        for (int i = 0, n = vertices.length; i < n; i++) {
            int type = vertexTypes[i];

            CGPoint[] offsets = gapOffsets; // gap offsets
            float[] sizes = gaps;         // gap sizes
            CGPoint[] points = sourcePoints;

            switch (type) {
                case 0: {
                    sizes[i] = Float.MAX_VALUE;
                    break;
                }

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    // Adding n keeps (v1 - step) non-negative when step is -1. These indices wrap
                    // over the whole array rather than per contour.
                    int v1 = i + n;
                    int step = neighborOffsets[type];
                    int v2 = (v1 + step) % n;

                    PointF dir = CGPoint.difference(points[(v1 - step) % n], points[i]);
                    float len = dir.length();
                    dir.x /= len;
                    dir.y /= len;

                    offsets[i].set(CGPoint.difference(points[v2], points[i]));
                    len = offsets[i].length();

                    // For a horizontal direction the full offset length is used. Otherwise types
                    // 1, 2, 5 and 6 keep the offset's projection scaled by |dir.y|, and the rest
                    // scale it by |dir.x|. Example: type 1 with a vertical dir and a type 5
                    // neighbour 40 away gives 40 / 2 = 20.
                    if (dir.y == 0) sizes[i] = len;
                    else if (vertexTypes[i] == 1 || vertexTypes[i] == 2 || vertexTypes[i] == 5 || vertexTypes[i] == 6) sizes[i] = Math.abs(dir.y) * len;
                    else sizes[i] = Math.abs(dir.x) * len;

                    float weight = typeWeights[vertexTypes[i]][vertexTypes[v2]];
                    sizes[i] = sizes[i] / weight;
                    offsets[i].divide(weight);
                    break;
                }

                case 9: {
                    int v0 = prevIndex(i);
                    int v1 = nextIndex(i);
                    int v2 = nextIndex(v1);
                    PointF clip = CGPoint.difference(points[i], points[v0]);
                    long ppp = CGPoint.packedDifference(points[v1], points[i]);
                    // cn is the cross product of the incoming edge and the outgoing edge. Its sign
                    // tells which way the polygon turns at vertex i.
                    float cn = (Float.intBitsToFloat((int) ppp) * clip.x) - (FixedMath.unpackX(ppp) * clip.y);
                    float clockwise = cn > 0 ? 1 : 0;
                    if (clockwise == 0) concave = true;
                    float g = insetDistance(points[i], points[v1], points[v2], points[v0], offsets[i]);
                    // When a neighbour has the same type, the space is shared, so the gap and the
                    // offset are halved.
                    if (vertexTypes[v0] == 9 || vertexTypes[v1] == 9) {
                        g = g / 2;
                        offsets[i].divide(2);
                    }
                    if (clockwise == 0) offsets[i].negate();
                    sizes[i] = g;
                    break;
                }

                case 10: {
                    int v0 = prevIndex(i);
                    int v1 = nextIndex(i);
                    int v2 = nextIndex(v1);
                    PointF clip = CGPoint.difference(points[i], points[v0]);
                    long ppp = CGPoint.packedDifference(points[v1], points[i]);
                    float cn = (Float.intBitsToFloat((int) ppp) * clip.x) - (FixedMath.unpackX(ppp) * clip.y);
                    boolean clockwise = cn > 0;
                    float g = insetDistance(points[i], points[v1], points[v2], points[v0], offsets[i]);
                    if (vertexTypes[v0] == 10 || vertexTypes[v1] == 10) {
                        g = g / 2;
                        offsets[i].divide(2);
                    }
                    // Type 10 flips the offset for the other turning direction like type 9 does,
                    // but never marks the tile concave.
                    if (!clockwise) offsets[i].negate();
                    sizes[i] = g;
                    break;
                }

                default:
                    throw new AssertionError("invalid vertex type " + vertexTypes[i]);
            }

            if (gaps[i] < gap) {
                // A zero gap is logged here before the assertion below rejects it.
                if (gaps[i] == 0) Log.w("CollageFrameTile", "gap at " + i + " = 0");
                gap = gaps[i];
            }
        }

        if (gap <= 0) throw new AssertionError("max gap value is 0");
        if (gap == Float.MAX_VALUE) return 0;
        return gap;
    }

    /**
     * For each point from split onward, divides the cross product by the edge length against every
     * first-contour edge, found through nextIndex, and returns the smallest result. It returns
     * Float.MAX_VALUE when either part is empty.
     */
    public float minDistance(CGPoint[] points, int split) {
        float gap = Float.MAX_VALUE;
        for (int j = split; j < points.length; j++) {
            long p = points[j].toPacked();
            for (int i = 0; i < split; i++) {
                int l = 1;
                long ab = FixedMath.combine(l, points[i].toPacked(), p);
                long ac = FixedMath.combine(l, points[nextIndex(i)].toPacked(), p);
                long bc = FixedMath.combine(l, points[i].toPacked(), points[nextIndex(i)].toPacked());
                float d = Math.abs(FixedMath.cross(ab, ac)) / FixedMath.length(bc);

                gap = Math.min(gap, d);
            }
        }

        return gap;
    }
}
