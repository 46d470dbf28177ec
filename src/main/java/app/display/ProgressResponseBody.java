/*
 * Wraps an OkHttp response body so that reads through its source report running byte counts to a
 * DownloadListener on the main thread. Length and media type come straight from the wrapped body.
 * The counting source is built on the first source call and reused after that.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okio.BufferedSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody {
    public final ResponseBody body;
    public final DownloadListener listener;
    public final Handler handler;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, DownloadListener listener) {
        this.body = body;
        this.listener = listener;
        // The handler is bound to the main looper, so every progress callback runs on the UI
        // thread whatever thread reads the body.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final long contentLength() {
        return body.contentLength();
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @NonNull
    @Override
    public final BufferedSource source() {
        // Caching the wrapper means repeated source calls share one ProgressSource and one running
        // total.
        if (bufferedSource == null) {
            BufferedSource source = body.source();
            bufferedSource = Okio.buffer(new ProgressSource(this, source));
        }
        return bufferedSource;
    }
}
