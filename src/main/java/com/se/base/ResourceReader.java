/*
 * Reads little-endian integers, space-stripped UTF-8 strings and variable-length counts from a
 * classpath resource. The constructor opens the stream, every read method pulls bytes through
 * readUnsignedByte, and readPrefixedString chains readCompactInt into readString. close nulls the
 * stream, so reads must not follow it.
 */
package com.se.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader
{
     private InputStream stream;

     public ResourceReader(String path)
     {
          // path.getClass() is String.class, so a path without a leading slash resolves relative
          // to the java.lang package.
          stream = path.getClass().getResourceAsStream(path);
     }

     public final void close() throws IOException
     {
          stream.close();
          stream = null;
     }

     public final int readUnsignedByte() throws IOException
     {
          int v;

          // read returns -1 at end of stream, so v becomes 255 and end of input reads like byte
          // 0xFF.
          if ((v = stream.read()) < 0)
               v += 256;

          return v;
     }

     public final short readShort() throws IOException
     {
          // Low byte first: bytes 0x34, 0x12 give 0x1234.
          return (short) ((readUnsignedByte() & 0xff) | ((readUnsignedByte() & 0xff) << 8));
     }

     public final int readInt() throws IOException
     {
          return (readUnsignedByte() & 0xff) | ((readUnsignedByte() & 0xff) << 8)
                    | ((readUnsignedByte() & 0xff) << 16) | ((readUnsignedByte() & 0xff) << 24);
     }

     public final InputStream getStream()
     {
          return stream;
     }

     public final String readString(int length) throws IOException
     {
          final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

          for (int i = 0; i < length; i++)
          {
               final int ic;

               // Spaces are dropped but still count toward length.
               if ((ic = readUnsignedByte()) != ' ')
                    byteStream.write(ic);
          }

          final byte[] utf = byteStream.toByteArray();
          byteStream.reset();
          byteStream.close();

          return new String(utf, "UTF-8");
     }

     public final int readCompactInt() throws IOException
     {
          final int length;

          if ((length = readUnsignedByte()) < 128)
               return length;
          else
          {
               final int length2;

               // A second byte of 0 sign-extends the first, so 0x85 gives -123.
               if ((length2 = readUnsignedByte()) == 0)
                    return (byte) length;

               if (length2 == 1)
                    return length;

               // Bytes 0x85, 0x02 give 5 | 256 = 261.
               return (length & 0x7f) | (length2 << 7);
          }
     }

     public final String readPrefixedString() throws IOException
     {
          return readString(readCompactInt());
     }
}
