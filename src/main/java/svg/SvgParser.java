/*
 * Parses an SVG stream by passing it to SvgDocument.fromInputStream, which reads it fully and
 * closes it.
 */
package svg;

import java.io.IOException;
import java.io.InputStream;

public final class SvgParser {
    public SvgDocument parse(InputStream is) throws SvgParseException, IOException {
        return SvgDocument.fromInputStream(is);
    }
}
