/*
 * Closeable byte origin that reads into a DataBuffer sink and exposes a timeout policy.
 */
package stream;

import java.io.Closeable;

public interface DataSource extends Closeable {
   long read(DataBuffer sink, long byteCount);

   TimeoutPolicy timeout();
}
