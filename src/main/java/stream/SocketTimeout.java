/*
 * Timeout for a Socket: when it fires, the socket is closed. newTimeoutException builds the
 * SocketTimeoutException to throw and chains the cause when one is given.
 */
package stream;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import ioutil.OkioUtils;

public final class SocketTimeout extends TimeoutBase {
   public final Socket socket;

   public final IOException newTimeoutException(IOException cause) {
      SocketTimeoutException exception = new SocketTimeoutException("timeout");
      if (cause != null) {
         exception.initCause(cause);
      }

      return exception;
   }

   public SocketTimeout(Socket socket) {
      this.socket = socket;
   }

   @Override
   public final void timedOut() {
      Socket socket = this.socket;
      // Close failures are logged as warnings; an AssertionError is rethrown unless
      // OkioUtils.isIgnorableError accepts it.
      try {
         socket.close();
      } catch (Exception e) {
         Logs.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
      } catch (AssertionError e) {
         if (!OkioUtils.isIgnorableError(e)) {
            throw e;
         }
         Logs.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
      }
   }
}
