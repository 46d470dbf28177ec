/*
 * Shares one RandomAccessFile among sources and sinks. The ReentrantLock guards the closed flag
 * and openCount: newSource and newSink refuse a closed handle and count each new user. close marks
 * the handle closed but closes the file here only when that count is zero. File operations run
 * under the handle's monitor, and checked exceptions from close and flush are rethrown undeclared.
 */
package stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public final class FileHandle implements Closeable {
   /**
    * Once set, newSource, newSink, flush and size all fail with IllegalStateException.
    */
   public boolean closed;
   /**
    * Incremented by newSource and newSink; close leaves the file open while this count is
    * non-zero.
    */
   public int openCount;
   public final boolean readWrite;
   public final ReentrantLock lock;
   public final RandomAccessFile file;

   @Override
   public final void close() {
      try {
         ReentrantLock lock = this.lock;
         lock.lock();
         try {
            if (this.closed) {
               return;
            }

            this.closed = true;
            // The file stays open while sources or sinks still use it
            if (this.openCount != 0) {
               return;
            }
         } finally {
            lock.unlock();
         }

         // The file is closed after the lock is released, under the same monitor that guards size
         // and flush.
         synchronized (this) {
            this.file.close();
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   public final void flush() {
      try {
         // A read-only handle is refused before any lock is taken.
         if (!this.readWrite) {
            throw new IllegalStateException("file handle is read-only");
         }

         ReentrantLock lock = this.lock;
         lock.lock();
         try {
            if (this.closed) {
               throw new IllegalStateException("closed");
            }
         } finally {
            lock.unlock();
         }

         synchronized (this) {
            // getFD().sync() blocks until the file's data reaches the storage device.
            this.file.getFD().sync();
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   public final long size() throws IOException {
      ReentrantLock lock = this.lock;
      lock.lock();

      try {
         if (this.closed) {
            throw new IllegalStateException("closed");
         }
      } finally {
         lock.unlock();
      }

      long length;
      synchronized (this) {
         length = this.file.length();
      }
      return length;
   }

   /**
    * Static, unlike newSource, and refuses read-only handles; the count rises before the FileSink
    * is built.
    */
   public static FileSink newSink(FileHandle handle) {
      if (!handle.readWrite) {
         throw new IllegalStateException("file handle is read-only");
      }

      ReentrantLock lock = handle.lock;
      lock.lock();

      try {
         if (handle.closed) {
            throw new IllegalStateException("closed");
         }

         ++handle.openCount;
      } finally {
         lock.unlock();
      }

      return new FileSink(handle);
   }

   public final FileSource newSource(long fileOffset) {
      ReentrantLock lock = this.lock;
      lock.lock();

      try {
         if (this.closed) {
            throw new IllegalStateException("closed");
         }

         ++this.openCount;
      } finally {
         lock.unlock();
      }

      return new FileSource(this, fileOffset);
   }

   public FileHandle(boolean readWrite, RandomAccessFile file) {
      this.readWrite = readWrite;
      this.lock = new ReentrantLock();
      this.file = file;
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so no runtime check happens, and the RuntimeException return type
      // lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
