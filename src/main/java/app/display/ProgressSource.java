/*
 * Counts bytes as they pass through a wrapped source and posts the running total with the body's
 * length to its owner's listener after every read. An end-of-stream read adds nothing, so the
 * final callback repeats the last total.
 */
package app.display;

import androidx.annotation.NonNull;

import okio.BufferedSource;
import okio.Buffer;
import okio.ForwardingSource;

import java.io.IOException;

public final class ProgressSource extends ForwardingSource {
    public long totalBytesRead = 0;
    public final ProgressResponseBody owner;
    public ProgressSource(ProgressResponseBody owner, BufferedSource source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public final long read(@NonNull Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // A -1 end-of-stream result adds zero so the total never drops.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        // Posted after every read, including the final -1 read; the second argument is the body's
        // length.
        owner.handler.post(() -> owner.listener.onProgress(totalBytesRead, owner.body.contentLength()));
        return bytesRead;
    }
}
