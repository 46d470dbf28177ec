/*
 * Sink that discards data: write skips byteCount bytes of the source buffer, flush and close do
 * nothing, and the timeout policy is NONE.
 */
package stream;

public final class BlackholeSink implements DataSink {
   @Override
   public final TimeoutPolicy timeout() {
      return TimeoutPolicy.NONE;
   }

   @Override
   public final void close() {
   }

   @Override
   public final void flush() {
   }

   @Override
   public final void write(DataBuffer source, long byteCount) {
      source.skip(byteCount);
   }
}
