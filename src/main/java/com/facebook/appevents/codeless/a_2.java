/*
 * Handles a JSON config result. For case 19 it decides whether native rendering is on for this
 * device model and stores that with three other flags and a number through DeviceSupport. It turns
 * a comma-separated name list into a code table on AdManager, then submits an OrderTask with the
 * five order lists to the app's scheduler. A null result changes nothing, and error is never read.
 */
package com.facebook.appevents.codeless;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.display.JsonCallback;

import com.calvotor.style.daguerre.application.DaguerreApp;

import java.util.HashSet;

import order.OrderTask;

import org.json.JSONArray;
import org.json.JSONObject;

import util.AdManager;
import util.DeviceSupport;

/**
 * Callbacks holding two objects; id chooses the case.
 */
public final class a_2 implements JsonCallback {
    /**
     * Only 19 is handled; any other id makes onJsonResult do nothing.
     */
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
                // The held objects are cast by case, so a caller building case 19 must pass the
                // app first and a Context second, or a ClassCastException follows.
                DaguerreApp app = (DaguerreApp) this.first;
                Context context = (Context) this.second;
                if (result == null) {
                    return;
                }
                int nativeRender;
                // With nativeRender true, the model is enabled unless it is in the black list;
                // otherwise it is enabled only if it is in the white list. So a missing white list
                // with nativeRender false gives 0.
                if (result.optBoolean("nativeRender", false)) {
                    JSONArray array = result.optJSONArray("nativeRenderBlackList");
                    HashSet set = new HashSet<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String model = array.optString(i);
                            if (model != null) {
                                set.add(model);
                            }
                        }
                    }
                    nativeRender = !set.contains(Build.MODEL) ? 1 : 0;
                } else {
                    JSONArray array = result.optJSONArray("nativeRenderWhiteList");
                    HashSet set = new HashSet<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String model = array.optString(i);
                            if (model != null) {
                                set.add(model);
                            }
                        }
                    }
                    nativeRender = set.contains(Build.MODEL) ? 1 : 0;
                }
                Log.i("DaguerreApp", Build.MODEL + " native render " + (nativeRender != 0 ? "enabled" : "disabled"));
                DeviceSupport.putInt(context, "cloudNativeRender", nativeRender);
                DeviceSupport.putInt(context, "newVideoEvaluator", result.optBoolean("useNewEvaluator", false) ? 1 : 0);
                DeviceSupport.putInt(context, "showNativeOnShare", result.optBoolean("showNativeOnShare", false) ? 1 : 0);
                // optInt yields 0 when minWebViewVersion is absent. This value is stored through
                // the application context rather than the given context.
                DeviceSupport.putInt(app.getApplicationContext(), "minWebViewVer", result.optInt("minWebViewVersion"));
                String packageNames = result.optString("pkgNames", "");
                if (!packageNames.isEmpty()) {
                    String[] names = packageNames.split(",");
                    // Width of the table is the shortest name's length. For "abc,de" it is 2, so
                    // each column keeps the last two chars. An empty entry such as "a,,b" gives 0
                    // and leaves AdManager.suffixCodes as it was.
                    int minLength = Integer.MAX_VALUE;
                    for (String name : names) {
                        if (name.length() < minLength) {
                            minLength = name.length();
                        }
                    }
                    if (names.length > 0 && minLength > 0) {
                        // One column per name: its last minLength chars, reversed and bit-inverted
                        int[][] codes = new int[minLength][names.length];
                        int column = 0;
                        for (String name : names) {
                            int charIndex = name.length() - 1;
                            for (int row = 0; row < minLength; row++) {
                                // Row 0 holds each name's last char and row minLength - 1 the
                                // earliest char kept, one column per name in split order.
                                codes[row][column] = ~name.charAt(charIndex);
                                charIndex--;
                            }
                            column++;
                        }
                        AdManager.suffixCodes = codes;
                    }
                }
                JSONArray styleOrder = result.optJSONArray("styleOrderList");
                JSONArray freeOrder = result.optJSONArray("freeOrderList");
                JSONArray stickerOrder = result.optJSONArray("stickerOrderList");
                JSONArray patternOrder = result.optJSONArray("patternOrderList");
                JSONArray filterOrder = result.optJSONArray("filterOrderList");
                // Lists absent from the result are passed as null.
                OrderTask task = new OrderTask(context, styleOrder, freeOrder, stickerOrder, patternOrder, filterOrder, 0);
                DaguerreApp.instance.scheduler.submit(task);
                break;
            default:
                break;
        }
    }
}
