package app.display;

import androidx.annotation.NonNull;

import stream.BufferedInput;
import stream.DataBuffer;
import stream.ForwardingInput;

public final class ProgressSource extends ForwardingInput {
    public long totalBytesRead = 0;
    public final ProgressResponseBody owner;
    public ProgressSource(ProgressResponseBody owner, BufferedInput source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public final long read(@NonNull DataBuffer sink, long byteCount) {
        long bytesRead = super.read(sink, byteCount);
        // End of stream returns -1, which is not added to the total.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        // Posted after every read, including the final -1 read; the second argument is this read's
        // count.
        owner.handler.post(() -> owner.listener.onProgress(totalBytesRead, bytesRead));
        return bytesRead;
    }
}
