package svg;

import android.content.Context;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * A parsed SVG sticker.
 */
public final class SvgDocument {
    public final SVG svg;

    public SvgDocument(SVG svg) {
        this.svg = svg;
    }

    public static SvgDocument fromResource(Context context, int resId) throws SvgParseException {
        try {
            return new SvgDocument(SVG.getFromResource(context, resId));
        } catch (SVGParseException e) {
            throw new SvgParseException(e);
        }
    }
}
