/*
 * Closeable, flushable byte destination: write takes byteCount bytes from a DataBuffer, and
 * timeout gives its policy.
 */
package stream;

import java.io.Closeable;
import java.io.Flushable;

public interface DataSink extends Closeable, Flushable {
   void write(DataBuffer source, long byteCount);

   @Override
   void flush();

   TimeoutPolicy timeout();

   @Override
   void close();
}
