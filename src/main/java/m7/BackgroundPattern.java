/*
 * Lists the asset folder "patterns" once into a static array of entries, each with scale 2, and
 * opens one entry's asset either as a decoded bitmap (i) or as a parsed SVG (k). j fills the
 * shared array on its first call, and every later call returns that same array whatever context it
 * gets.
 */
package m7;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A background pattern from the app's assets (folder patterns): an SVG, or a bitmap when h is
 * set; f is how many times the tile fits across the canvas.
 */
public final class BackgroundPattern {
    /**
     * Null until the first call to j; after that it holds the array every later call returns.
     */
    public static BackgroundPattern[] patterns;
    public final String path;
    public final float f;
    public final boolean h;

    public BackgroundPattern(String path, float scale) {
        this.path = path;
        f = scale;
        // True for every path not ending in ".svg": "patterns/dots.png" gives true,
        // "patterns/dots.svg" false, and ".SVG" also gives true because the check is
        // case-sensitive.
        h = !path.endsWith(".svg");
    }

    public static BackgroundPattern[] j(Context context) {
        if (patterns == null) {
            String[] names;
            try {
                names = context.getAssets().list("patterns");
            } catch (IOException ex) {
                // A failed listing still caches an empty array, so later calls do not list the
                // folder again.
                names = new String[0];
            }
            patterns = new BackgroundPattern[names.length];
            for (int i = 0; i < names.length; i++) {
                // The names from list are relative to the folder, so the prefix is added to make a
                // path that open accepts.
                patterns[i] = new BackgroundPattern("patterns/" + names[i], 2.0F);
            }
        }
        return patterns;
    }

    public final Bitmap i(Resources resources) throws IOException {
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public final SVG k(Context context) throws IOException, SVGParseException {
        try (InputStream in = context.getAssets().open(path)) {
            return SVG.getFromInputStream(in);
        }
    }
}
