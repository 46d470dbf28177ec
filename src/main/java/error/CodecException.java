package error;

/**
 * A codec of the export failed; the code tells which step.
 */
public class CodecException extends Exception {
    public final CodecErrorCode code;

    public CodecException(CodecErrorCode code) {
        this(code, null);
    }

    public CodecException(CodecErrorCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = code;
    }
}
