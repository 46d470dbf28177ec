/*
 * A code indexes the array directly, so code 4 gives rect_grid.
 */
package app.style;

/** Names of StyleDescriptor.frameType codes 0-7 */
public final class FrameTypeNames {
    public static final String[] names = {"fit_in", "float", "frame", "mask_frame", "rect_grid", "curve_grid",
            "free_layout", "free_mix"};
}
