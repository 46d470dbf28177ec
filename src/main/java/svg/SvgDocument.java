package svg;

import android.content.Context;
import android.graphics.Color;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed SVG sticker. Elements named by id (color1, close ...) can be given another fill colour,
 * which is drawn through a style sheet in render options.
 */
public final class SvgDocument {
    public final SVG svg;
    // the document's text, where the fill of an element is looked up
    public final String source;
    public final Map<String, Integer> colors = new LinkedHashMap<>();

    public SvgDocument(String source) throws SvgParseException {
        this.source = source;
        try {
            this.svg = SVG.getFromString(source);
        } catch (SVGParseException e) {
            throw new SvgParseException(e);
        }
    }

    public static SvgDocument fromResource(Context context, int resId) throws SvgParseException, IOException {
        return fromInputStream(context.getResources().openRawResource(resId));
    }

    public static SvgDocument fromFile(String path) throws SvgParseException, IOException {
        return fromInputStream(new FileInputStream(path));
    }

    public static SvgDocument fromInputStream(InputStream is) throws SvgParseException, IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new SvgDocument(out.toString("UTF-8"));
        }
    }

    /** Width in user units; the view box width when the document gives none. */
    public float getDocumentWidth() {
        float width = svg.getDocumentWidth();
        return width > 0 || svg.getDocumentViewBox() == null ? width : svg.getDocumentViewBox().width();
    }

    public float getDocumentHeight() {
        float height = svg.getDocumentHeight();
        return height > 0 || svg.getDocumentViewBox() == null ? height : svg.getDocumentViewBox().height();
    }

    /** The fill of the element with this id as the document writes it, or null. */
    public String getColorValue(String id) {
        Matcher tag = Pattern.compile("<[^>]*\\bid\\s*=\\s*[\"']" + Pattern.quote(id) + "[\"'][^>]*>").matcher(source);
        if (!tag.find()) return null;
        Matcher fill = Pattern.compile("\\bfill\\s*(?:=\\s*[\"']|:\\s*)([^\"';]+)").matcher(tag.group());
        return fill.find() ? fill.group(1).trim() : null;
    }

    /** The colour set for the element, else its fill in the document; black when it has none. */
    public int getColor(String id) {
        Integer color = colors.get(id);
        if (color == null) color = parseColor(getColorValue(id));
        return color == null ? Color.BLACK : color;
    }

    public void setColor(int color, String id) {
        colors.put(id, color);
    }

    /** #rgb, #rrggbb or a colour name; null when it is none of these. */
    public static Integer parseColor(String value) {
        if (value == null) return null;
        if (value.matches("#[0-9a-fA-F]{3}")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Render options whose style sheet gives each element its set colour and alpha. */
    public RenderOptions renderOptions() {
        StringBuilder css = new StringBuilder();
        for (Map.Entry<String, Integer> e : colors.entrySet()) {
            int c = e.getValue();
            css.append(String.format(Locale.ROOT, "#%s { fill: #%06x; fill-opacity: %.3f }\n", e.getKey(), c & 0xFFFFFF, Color.alpha(c) / 255f));
        }
        return RenderOptions.create().css(css.toString());
    }
}
