/*
 * Holds a response body's content type, length value and buffered source, where kind decides how
 * the content type is stored. For kind 0 it is a String parsed on every c() call; for any other
 * kind it is already a z_2.
 */
package net.jalvovia;

import java.util.regex.Pattern;

import okhttp3.h0_2;
import okhttp3.z_2;

import bytestream.BufferedBodySource;
import bytestream.BufferedBodySourceImpl;
import parse.ContentTypeParser;

public final class ResponseBodyHolder extends h0_2 {
   public final Object contentType;
   public final long value;
   public final BufferedBodySource source;
   public final int kind;

   public ResponseBodyHolder(Object contentType, long value, BufferedBodySource source, int kind) {
      super();
      this.kind = kind;
      this.contentType = contentType;
      this.value = value;
      this.source = source;
   }

   @Override
   public final long b() {
      // Both branches return the same value, so kind has no effect here.
      switch(kind) {
      case 0:
         return this.value;
      default:
         return this.value;
      }
   }

   @Override
   public final z_2 c() {
      // For kind 0, a null string or one the parser rejects with IllegalArgumentException yields
      // null instead of an exception.
      switch(kind) {
      case 0:
         String type = (String)this.contentType;
         z_2 mediaType = null;
         if (type != null) {
            Pattern pattern = z_2.c;

            try {
               mediaType = ContentTypeParser.parse(type);
            } catch (IllegalArgumentException e) {
               mediaType = null;
            }
         }

         return mediaType;
      default:
         return (z_2)this.contentType;
      }
   }

   @Override
   public final BufferedBodySource d() {
      switch(kind) {
      case 0:
         // For kind 0 the source must be a BufferedBodySourceImpl, or this cast throws
         // ClassCastException.
         return (BufferedBodySourceImpl)this.source;
      default:
         return this.source;
      }
   }
}
