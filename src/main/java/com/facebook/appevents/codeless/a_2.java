package com.facebook.appevents.codeless;

import app.display.JsonCallback;

import org.json.JSONObject;

/**
 * Callbacks holding two objects; id chooses the case.
 */
public final class a_2 implements JsonCallback {
    public final int id;
    public final Object first;
    public final Object second;

    public a_2(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onJsonResult(JSONObject result, Exception error) {
        switch (id) {
            case 19:
                // The remote config: a failed fetch leaves the stored settings as they are.
                if (result == null) {
                    return;
                }
                break;
            default:
                break;
        }
    }
}
