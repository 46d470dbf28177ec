/*
 * Source contract layered on DataSource and ReadableByteChannel. It exposes its DataBuffer, lets
 * callers require or request a byte count before reading, and offers typed, line, string, byte and
 * option-matching reads.
 */
package stream;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedDataSource extends DataSource, ReadableByteChannel {
   DataBuffer buffer();

   /**
    * require declares EOFException, while request reports through its boolean result.
    */
   void require(long byteCount) throws EOFException;

   boolean request(long byteCount);

   byte readByte() throws EOFException;

   short readShort() throws EOFException;

   int readInt() throws EOFException;

   long readLong() throws EOFException;

   int readIntLe() throws EOFException;

   long readLongLe() throws EOFException;

   String readUtf8Line() throws EOFException;

   String readString(long byteCount) throws EOFException;

   DataBytes readBytes(long byteCount) throws EOFException;

   int select(OptionList options);

   String readString(Charset charset);

   void skip(long byteCount) throws EOFException;

   InputStream inputStream();
}
