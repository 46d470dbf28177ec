/*
 * Resolves the app's language and region and formats strings for display. The language comes from
 * the saved "language" setting, or else from the device locale mapped onto the sorted
 * supportedLanguages table. languageIds and languageNames run parallel to that table, so one index
 * selects a code, its view id and its name. The region is chosen once by votes from SIM, network
 * and locale, then cached in a static field.
 */
package app.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.color.utilities.h_2;
import com.calvotor.daguerre.R;

import storage.FileStorage;
import util.DeviceSupport;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public abstract class LocaleUtils {
    /**
     * Null until detectCountry first runs; after that every call returns this value unchanged.
     */
    public static String cachedRegion;

    /**
     * List of supported languages. Make sure it's ordered alphabetically by language code.
     */
    public static final String[] supportedLanguages =
            new String[]{
                    "ar",
                    "bn",
                    "de",
                    "el",
                    "en",
                    "es",
                    "fa",
                    "fr",
                    "hi",
                    "id",
                    "it",
                    "ja",
                    "ko",
                    "nl",
                    "pl",
                    "pt",
                    "ro",
                    "ru",
                    "th",
                    "tr",
                    "uk",
                    "ur",
                    "vi",
                    "zh-Hans",
                    "zh-Hant"
            };

    /**
     * Contains view ids for languages in the supportedLanguages array.
     */
    public static final int[] languageIds =
            new int[]{
                    R.id.lang_ar,
                    R.id.lang_bn,
                    R.id.lang_de,
                    R.id.lang_el,
                    R.id.lang_en,
                    R.id.lang_es,
                    R.id.lang_fa,
                    R.id.lang_fr,
                    R.id.lang_hi,
                    R.id.lang_id,
                    R.id.lang_it,
                    R.id.lang_ja,
                    R.id.lang_ko,
                    R.id.lang_nl,
                    R.id.lang_pl,
                    R.id.lang_pt,
                    R.id.lang_ro,
                    R.id.lang_ru,
                    R.id.lang_th,
                    R.id.lang_tr,
                    R.id.lang_uk,
                    R.id.lang_ur,
                    R.id.lang_vi,
                    R.id.lang_zh_cn,
                    R.id.lang_zh_tw
            };

    /**
     * Contains resource ids for language names for languages in the supportedLanguages array.
     */
    public static final int[] languageNames =
            new int[]{
                    R.string.lang_ar,
                    R.string.lang_bn,
                    R.string.lang_de,
                    R.string.lang_el,
                    R.string.lang_en,
                    R.string.lang_es,
                    R.string.lang_fa,
                    R.string.lang_fr,
                    R.string.lang_hi,
                    R.string.lang_id,
                    R.string.lang_it,
                    R.string.lang_ja,
                    R.string.lang_ko,
                    R.string.lang_nl,
                    R.string.lang_pl,
                    R.string.lang_pt,
                    R.string.lang_ro,
                    R.string.lang_ru,
                    R.string.lang_th,
                    R.string.lang_tr,
                    R.string.lang_uk,
                    R.string.lang_ur,
                    R.string.lang_vi,
                    R.string.lang_zh_cn,
                    R.string.lang_zh_tw
            };

    /**
     * Countries where simplified Chinese is the regular text.
     */
    public static final String[] simplifiedRegions = new String[]{"CN", "SG", "MY"};

    /**
     * Countries where traditional Chinese is the regular text.
     */
    public static final String[] traditionalRegions = new String[]{"TW", "HK", "MO"};

    /**
     * The font directory is named after the language code, for example ending in "font/zh-Hans".
     */
    public static String fontPath() {
        return FileStorage.getBasePath() + "font/" + getLanguageCode();
    }

    @Nullable public static Locale overrideLocale = null;

    @SuppressWarnings("deprecation")
    @NonNull
    public static Locale getLocale() {
        // On API 24 and later the first entry of the default locale list is used, which is the
        // user's top preferred language.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault();
    }

    public static String getFormattedString(Context context, int resId, Object... args) {
        Object[] args2 = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer arguments are treated as string resource ids and replaced by their text; an
            // id with no resource falls back to the number itself, so 5 becomes "5".
            if (args[i] instanceof Integer) {
                try {
                    args2[i] = context.getString((int) args[i]);
                } catch (Resources.NotFoundException e) {
                    args2[i] = args[i].toString();
                }
            } else
                args2[i] = args[i];
        }

        // Locale.US keeps digits and decimal marks in ASCII whatever the device language is.
        return new Formatter(Locale.US).format(context.getString(resId), args2).toString();
    }

    public static String formatString(String format, Object... args) {
        return new Formatter(Locale.US).format(format, args).toString();
    }

    public static String formatResource(Context context, int formatResId, int stringResId) {
        // Unlike the two methods above, this uses the default locale for formatting.
        return String.format(context.getString(formatResId), context.getString(stringResId));
    }

    /**
     * Detects location and returns region code.
     *
     * @param context Context
     * @return Two letter region code
     */
    public static String detectCountry(Context context) {
        // Each of SIM country, network country and locale country gives one vote to a lowercase
        // two-letter code. For example SIM "de", network "de" and locale "US" give de=2 and us=1,
        // so "de" is chosen.
        if (cachedRegion == null) {
            final var regions = new HashMap<String, Integer>();
            var cm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (cm != null) {
                var country = cm.getSimCountryIso();
                if (country != null && country.length() == 2) {
                    regions.put(country.toLowerCase(), 1);
                }
                country = cm.getNetworkCountryIso();
                if (country != null && country.length() == 2) {
                    country = country.toLowerCase();
                    final Integer count = regions.get(country);
                    regions.put(country, count == null ? 1 : count + 1);
                }
            }

            final String country = getLocale().getCountry();
            if (country != null && country.length() == 2) {
                final String lc = country.toLowerCase();
                final Integer count = regions.get(lc);
                regions.put(lc, count == null ? 1 : count + 1);
            }

            // With no usable source at all the region falls back to "us".
            if (regions.isEmpty())
                regions.put("us", 1);
            int maxCount = 0;
            String channelRegion = null;
            // A strict greater-than keeps the first key with the top count, so ties go to
            // whichever key the HashMap yields first.
            for (final String k : regions.keySet()) {
                final int cnt = regions.get(k);
                if (cnt > maxCount) {
                    channelRegion = k;
                    maxCount = cnt;
                }
            }
            cachedRegion = channelRegion;
        }

        return cachedRegion;
    }

    /**
     * Finds index of language in supportedLanguages array.
     *
     * @param currentLanguage Saved language setting
     * @param currentLocale   Default locale of device
     * @return Index into supportedLanguages array or a negative value if not found
     */
    public static int findLanguageIndex(String currentLanguage, Locale currentLocale) {
        String fullName = "";
        // An empty saved setting means follow the device, so both the language and the full locale
        // string come from currentLocale.
        if (currentLanguage.length() == 0) {
            currentLanguage = currentLocale.getLanguage();
            fullName = currentLocale.toString();
        }

        // Chinese is split by script: a country in simplifiedRegions gives "zh-Hans"; otherwise
        // the full locale name decides, so "zh_TW" gives "zh-Hant" and "zh_#Hans" gives "zh-Hans".
        // When a saved language was passed, fullName stays empty and a non-simplified country
        // always yields "zh-Hant".
        if ("zh".equals(currentLanguage)) {
            var locale = currentLocale.getCountry().toUpperCase(Locale.ROOT);
            boolean found = false;
            for (String simplifiedRegion : simplifiedRegions) {
                if (simplifiedRegion == locale || (simplifiedRegion != null && simplifiedRegion.equals(locale))) {
                    currentLanguage = "zh-Hans";
                    found = true;
                    break;
                }
            }
            if (!found) {
                currentLanguage = fullName.contains("Hans") ? "zh-Hans" : "zh-Hant";
            }
        } else if (currentLanguage.contains("in")) {
            currentLanguage = "id";
        }

        // The binary search relies on supportedLanguages staying sorted; a result below zero means
        // the code is not in the table.
        return Arrays.binarySearch(supportedLanguages, currentLanguage,
                new h_2(28));
    }

    @NonNull
    public static String getLanguageCode() {
        String currentLanguage = DeviceSupport.getString("language", "");
        final Locale locale = getLocale();
        // A saved language is returned as stored, without checking it against supportedLanguages.
        if (currentLanguage.length() > 0)
            return currentLanguage;

        final int lidx = findLanguageIndex(currentLanguage, locale);
        // A device language with no table entry is returned as the locale's raw language code.
        return lidx >= 0 ? supportedLanguages[lidx] : locale.getLanguage();
    }

    /**
     * Format time value in milliseconds to a string.
     *
     * @param time Time value in milliseconds.
     * @return String with formatted time.
     */
    public static String formatTime(long time, boolean forceDisplay) {
        // 125340 ms gives minutes 2, seconds 5 and tenths 3, formatted as "02:05.3"; minutes are
        // not capped, so long times widen past two digits.
        long minutes = time / 60000;
        long seconds = time % 60000 / 1000;
        long mssec = time % 1000 / 100;
        // Unless forceDisplay is set, a time under a tenth of a second shows as "00:00.1" rather
        // than all zeros.
        if (!forceDisplay && minutes == 0 && seconds == 0 && mssec == 0) {
            mssec = 1;
        }
        return LocaleUtils.formatString("%02d:%02d.%d", minutes, seconds, mssec);
    }
}
