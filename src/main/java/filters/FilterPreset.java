package filters;

/**
 * A named colour filter preset, in list order.
 */
public class FilterPreset {
    public final String name;

    public FilterPreset(String name) {
        this.name = name;
    }

    private static final FilterPreset[] all = {
            new FilterPreset("Original"), new FilterPreset("Mono"), new FilterPreset("Sepia"), new FilterPreset("Vivid"),
            new FilterPreset("Fade"), new FilterPreset("Warm"), new FilterPreset("Cool")};

    public static FilterPreset[] all() {
        return all;
    }
}
