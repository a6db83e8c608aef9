/*
 * Loads an image from a resource that starts with a six-byte text header and then two ints, a head
 * length and a tail length. The tail bytes come next, followed by the head bytes. The loader puts
 * head before tail in one buffer and decodes it. It returns null when the header does not match.
 */
package com.se.base;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
     public static final Image loadImage(String path) throws IOException
     {
          final ResourceReader reader = new ResourceReader(path);

          Image image = null;

          // Read magic header ("sepng\n")
          if (reader.readUnsignedByte() == 's' && reader.readUnsignedByte() == 'e'
                    && reader.readUnsignedByte() == 'p' && reader.readUnsignedByte() == 'n'
                    && reader.readUnsignedByte() == 'g' && '\n' == reader.readUnsignedByte())
          {
               final int dataSize = reader.readInt(), fileSize = reader.readInt(), totalSize = dataSize + fileSize;

               final byte[] data = new byte[totalSize];

               final DataInputStream stream = new DataInputStream(reader.getStream());
               // The tail is stored first, so it is written at offset dataSize and the head then
               // fills offset 0. For example, sizes 100 and 400 give a 500-byte buffer, and the
               // first 400 stored bytes land at 100 to 499.
               stream.readFully(data, dataSize, fileSize);
               stream.readFully(data, 0, dataSize);

               image = Image.createImage(data, 0, totalSize);
          }

          reader.close();
          return image;
     }
}
