/*
 * Callback receiving a parsed JSON object or the exception that prevented it.
 */
package app.display;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonResult(JSONObject json, Exception e);
}
