/*
 * Saves an HTTP response body to a single destination file and reports the result on the main
 * thread through a ResultNotifier that also carries the caller's bundle. A write error or a failed
 * SHA-1 check deletes the file and reports a null file with the error. A null sha1 skips
 * verification.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import okhttp3.Request;
import notifier.ResultNotifier;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

public final class AsyncFileTask implements Callback, ListenableTask {
    /**
     * Same one-slot holder as the archive task, so the listener can be swapped before delivery.
     */
    public final DownloadListener[] listeners;
    public final Object bundle;
    public final String destination;
    public final String sha1;

    public AsyncFileTask(String destination, Object bundle, String sha1, DownloadListener listener) {
        this.destination = destination;
        this.bundle = bundle;
        this.sha1 = sha1;
        this.listeners = new DownloadListener[]{listener};
    }

    @Override
    public final boolean hasListener() {
        return listeners[0] != null;
    }

    @Override
    public final void setListener(DownloadListener listener) {
        if (listeners[0] != null) {
            listeners[0] = listener;
        }
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        Request tag = call.request();
        IOException exception;
        File dst = null;
        if (!response.isSuccessful()) {
            Log.w("AsyncFileTask", tag.url() + " response failed " + response);
            exception = new IOException("response failed " + response.code());
        } else {
            ResponseBody body = response.body();
            if (body != null) {
                dst = new File(destination);

                Logger logger = Logger.getGlobal();
                IOException writeError = null;
                // Okio copies the whole source into the file; the finally block closes the body
                // whether or not the copy succeeded.
                try (final BufferedSink sink = Okio.buffer(Okio.sink(dst))) {
                    sink.writeAll(body.source());
                } catch (IOException e) {
                    writeError = e;
                } finally {
                    body.close();
                }
                exception = writeError;
                if (exception != null) {
                    // A partial file is removed so a failed download never leaves a truncated file
                    // at the destination.
                    dst.delete();
                    dst = null;
                }
            } else {
                exception = new IOException(tag + " Response is empty");
            }
        }
        response.close();

        File finalDst = dst;
        // Verification runs only on a written file and only when a checksum was given; a failed
        // response or write leaves finalDst null and skips it.
        if (finalDst != null && this.sha1 != null)
            if (!AppUtils.checkSha1(finalDst, this.sha1)) {
                finalDst.delete();
                exception = new IOException("sha1 check sum mismatch expected:" + this.sha1);
                finalDst = null;
            }
        new Handler(Looper.getMainLooper()).post(new ResultNotifier(this, finalDst, exception, bundle));
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.w("AsyncFileTask", "request failed", e);
        // Network failures reach the notifier with a null file but keep the bundle, matching the
        // success path.
        new Handler(Looper.getMainLooper()).post(new ResultNotifier(this, null, e, bundle));
    }
}
