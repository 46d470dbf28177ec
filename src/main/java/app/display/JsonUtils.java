package app.display;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks and reads of the JSON pages the app loads.
 */
public final class JsonUtils {
    /** Throws when the object lacks one of keys */
    public static void requireKeys(JSONObject json, String[] keys) throws JSONException {
        for (String key : keys) {
            if (!json.has(key)) {
                throw new JSONException("missing key " + key);
            }
        }
    }

    /** The id of a list item, or null when there is no item or it has no id */
    public static String readItem(JSONObject item) {
        return item == null ? null : item.optString("id", null);
    }
}
