package util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.display.LocaleUtils;

import java.util.Locale;

public final class ResourceStrings {
    // Regions that write Chinese in simplified and in traditional characters.
    public static final String[] hansRegions = LocaleUtils.simplifiedRegions;
    public static final String[] hantRegions = LocaleUtils.traditionalRegions;

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Switches the activity's resources to locale, so the strings it loads from now on follow it.
     */
    public static void applyLocale(Activity activity, Locale locale) {
        Resources resources = activity.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
