/*
 * Sends asynchronous GET requests through one shared OkHttpClient in three ways. get parses the
 * body as JSON, fetch hands the raw response to the caller's callback, and DownloadTask streams
 * the body into a file. get and fetch call back on OkHttp's thread. DownloadTask moves each report
 * to the main thread through its own handler. DownloadTask's start stores the Call in callRef
 * before it is enqueued.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.display.JsonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import listeners.DownloadListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkClient {
    /**
     * A single client shares its connection pool and dispatcher threads across every request in
     * this class.
     */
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
                // Try-with-resources closes the response on every path, including the HTTP-error
                // throw below.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status is turned into an IOException, so the callback hears
                        // every failure in the same way, with a null object and the error. Each
                        // request gets exactly one onJsonResult call.
                        throw new IOException("HTTP " + r.code() + " " + url);
                    }
                    // string() reads the whole body into memory. A body that is not a JSON object
                    // throws JSONException, which the catch below reports.
                    callback.onJsonResult(new JSONObject(r.body().string()), null);
                } catch (IOException | JSONException e) {
                    callback.onJsonResult(null, e);
                }
            }
        });
        return call;
    }

    /** Starts a request for url; callback hears of it on OkHttp's thread. */
    public static RealCall fetch(String url, Callback callback) {
        // The cast depends on OkHttpClient.newCall returning its RealCall implementation.
        RealCall call = (RealCall) client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }

    public interface ProgressListener {
        /** total is 0 or less when the length is not known */
        void onProgress(long current, long total);
    }

    /**
     * Downloads into file. The listeners hear of the progress and of the result, with data, on the
     * main thread; a cancelled download reports nothing.
     */
    public static final class DownloadTask implements Callback {
        // The call, once started
        public final AtomicReference<Call> callRef = new AtomicReference<>();
        public final File file;
        public final Object data;
        public final DownloadListener listener;
        public final ProgressListener progressListener;
        public final Handler handler = new Handler(Looper.getMainLooper());

        public DownloadTask(File file, Object data, DownloadListener listener, ProgressListener progressListener) {
            this.file = file;
            this.data = data;
            this.listener = listener;
            this.progressListener = progressListener;
        }

        public void start(String url) {
            Call call = client.newCall(new Request.Builder().url(url).build());
            // The call is stored before enqueue, so callRef already holds it by the time any
            // callback can run.
            callRef.set(call);
            call.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // Once the call is cancelled, no report is made, including failures that arrive here
            // from onResponse.
            if (!call.isCanceled()) {
                handler.post(() -> listener.onDownloadFinished(null, e, data));
            }
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            try (Response r = response) {
                if (!r.isSuccessful()) {
                    throw new IOException("HTTP " + r.code() + " " + r.request().url());
                }
                ResponseBody body = r.body();
                // contentLength is -1 when the server gives no length, which the ProgressListener
                // contract treats as unknown.
                long total = body.contentLength();
                long current = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        // The count is copied to a final local for the lambda. One progress post
                        // is made per read of up to 8192 bytes.
                        long done = current;
                        handler.post(() -> progressListener.onProgress(done, total));
                    }
                }
                // Success is posted only after the inner try has closed both streams, so the file
                // is complete.
                handler.post(() -> listener.onDownloadFinished(file, null, data));
            } catch (IOException e) {
                // A partial file is removed. The error then goes through onFailure, so a read that
                // fails because the call was cancelled stays silent.
                file.delete();
                onFailure(call, e);
            }
        }
    }
}
