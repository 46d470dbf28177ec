package app.display;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import http.HttpRequest;
import notifier.ResultNotifier;
import okhttp3.g0_2;
import okhttp3.h0_2;
import okhttp3.internal.connection.i_2;
import stream.BufferedOutput;
import stream.Streams;
import streamutil.OkioUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Streams the response body into destination, optionally verifies its SHA-1, and posts the outcome
 * on the main thread.
 */
public final class AsyncFileTask implements okhttp3.k_2, ListenableTask {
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
        // Only an existing listener is replaced; a null slot stays null.
        if (listeners[0] != null) {
            listeners[0] = listener;
        }
    }

    @Override
    public final void f(@NonNull i_2 call, @NonNull g0_2 response) throws FileNotFoundException {
        HttpRequest tag = call.c;
        IOException exception;
        File dst = null;
        if (!response.d()) {
            Log.w("AsyncFileTask", tag.url + " response failed " + response);
            exception = new IOException("response failed " + response.f);
        } else {
            h0_2 body = response.j;
            if (body != null) {
                dst = new File(destination);

                Logger logger = Streams.logger;
                // The sink is closed before the checksum step, so the hash reads the complete
                // file.
                final BufferedOutput sink = OkioUtils.bufferOutput(OkioUtils.fileOutput(dst));
                sink.writeAll(body.d());
                sink.close();

                body.close();
                exception = null;
            } else {
                exception = new IOException(tag + " Response is empty");
            }
        }
        response.close();

        File finalDst = dst;
        // Verification runs only when a file was written and sha1 is set; a mismatch deletes the
        // file and reports a null file with an IOException.
        if (finalDst != null && this.sha1 != null)
            if (!AppUtils.checkSha1(finalDst, this.sha1)) {
                finalDst.delete();
                exception = new IOException("sha1 check sum mismatch expected:" + this.sha1);
                finalDst = null;
            }
        new Handler(Looper.getMainLooper()).post(new ResultNotifier(this, finalDst, exception, bundle));
    }

    @Override
    public final void h(@NonNull IOException e) {
        // Transport failure: reports a null file with the exception, on the main thread.
        Log.w("AsyncFileTask", "request failed", e);
        new Handler(Looper.getMainLooper()).post(new ResultNotifier(this, null, e, bundle));
    }
}
