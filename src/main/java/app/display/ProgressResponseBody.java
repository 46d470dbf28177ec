package app.display;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import okhttp3.h0_2;
import okhttp3.z_2;
import stream.BufferedInput;
import stream.BufferedInputImpl;
import streamutil.OkioUtils;

/**
 * Wraps a body so its reads report progress to listener on the main thread.
 */
public final class ProgressResponseBody extends h0_2 {
    public final h0_2 body;
    public final DownloadListener listener;
    public final Handler handler;
    public BufferedInputImpl bufferedSource;

    public ProgressResponseBody(h0_2 body, DownloadListener listener) {
        this.body = body;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final long b() {
        return body.b();
    }

    @Override
    public final z_2 c() {
        return body.c();
    }

    @NonNull
    @Override
    public final BufferedInput d() {
        // Wrapped once and cached, so repeated calls share one stream and one running total.
        if (bufferedSource == null) {
            BufferedInput source = body.d();
            bufferedSource = OkioUtils.bufferInput(new ProgressSource(this, source));
        }
        return bufferedSource;
    }
}
