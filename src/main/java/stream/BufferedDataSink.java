/*
 * Sink contract that adds byte, integer, string and whole-source writes on top of DataSink and
 * WritableByteChannel; the typed writes return a BufferedDataSink so calls can be chained.
 */
package stream;

import java.nio.channels.WritableByteChannel;

public interface BufferedDataSink extends DataSink, WritableByteChannel {
   BufferedDataSink write(DataBytes byteString);

   BufferedDataSink write(byte[] source);

   long writeAll(DataSource source);

   BufferedDataSink writeUtf8(String string);

   BufferedDataSink writeByte(int value);

   BufferedDataSink writeShort(int value);

   BufferedDataSink writeInt(int value);

   BufferedDataSink writeLong(long value);

   BufferedDataSink writeDecimalLong(long value);

   @Override
   void flush();
}
