package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's preferences, loaded once into values and written through to the preferences file.
 */
public final class DeviceSupport {
    public static String prefsName;

    public static final HashMap<String, Object> values = new HashMap<>();

    public static void loadString(SharedPreferences sharedPreferences, String key, String defValue) {
        values.put(key, sharedPreferences.getString(key, defValue));
    }

    public static void loadInt(SharedPreferences sharedPreferences, String key, int defValue) {
        values.put(key, sharedPreferences.getInt(key, defValue));
    }

    public static void putInt(Context context, String key, int value) {
        values.put(key, value);
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        values.put(key, value);
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public static int getInt(int defValue, String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    /** Counts the pictures saved */
    public static void onSaved(Context context) {
        putInt(context, "saveCount", getInt(0, "saveCount") + 1);
    }

    /** Keeps the last music search */
    public static void recordSearch(Context context, String query) {
        putString(context, "lastSearch", query);
    }

    /**
     * Native rendering is allowed when the remote config enables it for this model, or it was
     * turned on locally and has not crashed since.
     */
    public static boolean isSupported() {
        return getInt(0, "cloudNativeRender") != 0 || getInt(0, "nativeRender") != 0;
    }

    /**
     * Ads are off only while a pro subscription is stored and has not expired.
     */
    public static boolean isAdFree() {
        Object expiration = values.get("pro_expiration");
        return getString("pro_sub", "").length() > 0
                && expiration instanceof Long && (Long) expiration > System.currentTimeMillis();
    }

    /** Keeps the sticker pack stored at basePath unlocked, in the stored set of unlocked items */
    @SuppressWarnings("unchecked")
    public static void unlockPack(Context context, String basePath) {
        HashSet<String> unlocked = new HashSet<>();
        Object stored = values.get("unlockedStyle");
        if (stored instanceof Set) {
            unlocked.addAll((Set<String>) stored);
        }
        unlocked.add(basePath);
        values.put("unlockedStyle", unlocked);
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putStringSet("unlockedStyle", unlocked).apply();
    }

    public static boolean isPackUnlocked(String basePath) {
        Object stored = values.get("unlockedStyle");
        return stored instanceof Set && ((Set<?>) stored).contains(basePath);
    }
}
