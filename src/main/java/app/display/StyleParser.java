package app.display;

import android.graphics.Color;
import android.text.Layout;

import java.util.HashMap;

/**
 * Reads the values of a style's text items.
 */
public final class StyleParser {
    /** Text alignments by their lowercase names in the style */
    public static final HashMap<String, Layout.Alignment> alignments = new HashMap<>();

    static {
        alignments.put("left", Layout.Alignment.ALIGN_NORMAL);
        alignments.put("center", Layout.Alignment.ALIGN_CENTER);
        alignments.put("right", Layout.Alignment.ALIGN_OPPOSITE);
    }

    /** A hex colour, #RRGGBB or #AARRGGBB, with or without the '#'. */
    public static int parseColor(String value) {
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }
}
