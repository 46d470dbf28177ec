package util;

import androidx.annotation.NonNull;

import app.display.JsonCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkClient {
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Fetches url and hands the parsed object, or the error, to callback on OkHttp's thread.
     */
    public static Call get(String url, JsonCallback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                callback.onJsonResult(null, e);
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + url);
                    }
                    callback.onJsonResult(new JSONObject(r.body().string()), null);
                } catch (IOException | JSONException e) {
                    callback.onJsonResult(null, e);
                }
            }
        });
        return call;
    }
}
