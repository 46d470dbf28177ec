/*
 * Holds the colour filter ids 0 to 6 and one FilterType per id. getAll returns the shared array
 * itself, so any write to it is seen by every caller.
 */
package filters;

/**
 * The colour filters in list order; entry 0 is no filter.
 */
public final class FilterTypes {
    public static final int NONE = 0;
    public static final int MONO = 1;
    public static final int SEPIA = 2;
    public static final int VIVID = 3;
    public static final int FADE = 4;
    public static final int WARM = 5;
    public static final int COOL = 6;

    /**
     * Entries are in id order, so each id equals its index in this array.
     */
    private static final FilterType[] all = {
            new FilterType(NONE), new FilterType(MONO), new FilterType(SEPIA), new FilterType(VIVID),
            new FilterType(FADE), new FilterType(WARM), new FilterType(COOL)};

    public static FilterType[] getAll() {
        return all;
    }
}
