/*
 * Downloads a ZIP archive over OkHttp and unpacks it into the destination directory as the
 * response streams in. Each entry's path is checked against the destination before anything is
 * written. The outcome is posted to the main thread and given to whichever listener sits in the
 * shared slot at that moment. If extraction throws anything, including the path check, onResponse
 * passes it to onFailure, which logs it and reports a null file.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AsyncArchiveTask implements Callback, ListenableTask {
    /**
     * A one-element array so the final field still holds a swappable slot, read only when the
     * posted result runs on the main thread.
     */
    public final DownloadListener[] listeners;
    public final String destination;

    public AsyncArchiveTask(String destination, DownloadListener listener) {
        this.destination = destination;
        this.listeners = new DownloadListener[]{listener};
    }

    @Override
    public final boolean hasListener() {
        return listeners[0] != null;
    }

    @Override
    public final void setListener(DownloadListener listener) {
        // A listener is replaced only while the slot is non-null, so a task built with a null
        // listener keeps reporting to nobody.
        if (listeners[0] != null) {
            listeners[0] = listener;
        }
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) {
        try {
            IOException exception;
            File dst = null;
            if (!response.isSuccessful()) {
                exception = new IOException("response failed " + response.code());
            } else {
                ResponseBody body = response.body();
                if (body != null) {
                    InputStream inputStream = body.byteStream();
                    dst = new File(destination);
                    // Entries are read straight from the network stream, so no copy of the archive
                    // is stored on disk.
                    try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                        ZipEntry zipEntry;
                        byte[] buffer = new byte[8192];
                        int len;
                        // The trailing separator makes the prefix test match whole directory
                        // names: with destination /a/out, an entry resolving to /a/output/x fails
                        // because "/a/output/x" does not start with "/a/out/".
                        String canonicalPath = (dst.getCanonicalPath() + File.separator).trim();
                        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                            File file = new File(dst, zipEntry.getName());
                            // Rejects entries that resolve outside the destination directory
                            String canonicalPath2 = file.getCanonicalPath().trim();
                            if (!canonicalPath2.startsWith(canonicalPath)) {
                                throw new SecurityException("Zip Path Traversal Vulnerability found '" + canonicalPath + "' '" + canonicalPath2 + "'");
                            }
                            // A directory entry needs its own path created, while a file entry
                            // needs its parent; a path with no parent fails with
                            // FileNotFoundException.
                            File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                                throw new FileNotFoundException("Failed to ensure directory: " + (dir == null ? "null" : dir.getAbsolutePath()));
                            }

                            if (zipEntry.isDirectory()) {
                                continue;
                            }

                            // Write file content
                            try (var fos = new FileOutputStream(file)) {
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // not the whole archive, so this loop copies exactly one entry's
                                // bytes.
                                while ((len = zipInputStream.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                            }
                        }
                    }
                    body.close();

                    // On success the reported file is the destination directory, not any single
                    // extracted file.
                    exception = null;
                } else {
                    exception = new IOException(call.request() + " Response is empty");
                }
            }
            response.close();

            File finalDst = dst;
            var exc = exception;
            // Both posted values are copied into final locals so the lambda can capture them; the
            // third onResult argument is always null here.
            new Handler(Looper.getMainLooper()).post(() -> {
                var listener = listeners[0];
                if (listener != null)
                    listener.onResult(finalDst, exc, null);
            });
        } catch (Throwable t) {
            // Any failure during extraction, including a rejected path, is reported to the
            // listener as an IOException.
            response.close();
            // Non-IO throwables such as the SecurityException above are wrapped, so the listener
            // only ever sees an IOException.
            onFailure(call, t instanceof IOException ? (IOException) t : new IOException(t));
        }
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.w("AsyncArchiveTask", "request failed", e);
        new Handler(Looper.getMainLooper()).post(() -> {
            var listener = listeners[0];
            if (listener != null)
                listener.onResult(null, e, null);
        });
    }
}
