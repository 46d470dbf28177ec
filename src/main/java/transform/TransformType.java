package transform;

/**
 * The operations an AffineMatrix applies.
 */
public enum TransformType {
    Scale,
    Rotate,
    Translate
}
