package filters;

/**
 * One colour filter; id is the renderer's number for it.
 */
public class FilterType {
    /** Position in FilterTypes.getAll() for each filter id, built on first use. */
    public static int[] indexById;

    public final int id;

    public FilterType(int id) {
        this.id = id;
    }
}
