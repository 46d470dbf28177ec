package svg;

import java.io.InputStream;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public final class SvgParser {
    public SvgDocument parse(InputStream is) throws SvgParseException {
        try {
            return new SvgDocument(SVG.getFromInputStream(is));
        } catch (SVGParseException e) {
            throw new SvgParseException(e);
        }
    }
}
