/*
 * Lists eight orientations: identity, three rotations, two flips, two rotate-and-flip
 * combinations.
 */
package app.collage;

public enum Orientation {

    NO_ROTATION,

    ROTATE_CCW_90,

    ROTATE_CW_90,

    ROTATE_180,

    FLIP_HORIZON,

    FLIP_VERTICAL,

    ROTATE_CW_90_FLIP_VERTICAL,

    ROTATE_CW_90_FLIP_HORIZON,

}
