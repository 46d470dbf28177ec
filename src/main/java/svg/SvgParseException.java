/*
 * Wraps an SVG library parse failure as its cause, so callers of SvgDocument handle one checked
 * exception type.
 */
package svg;

public final class SvgParseException extends Exception {
    public SvgParseException(Throwable cause) {
        super(cause);
    }
}
