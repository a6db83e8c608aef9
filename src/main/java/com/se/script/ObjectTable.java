package com.se.script;

import java.io.IOException;

import com.se.base.ResourceReader;

/*
 * String arrays of the script modules (.stn handler names, .str strings):
 * short count, then the strings as prefixed strings.
 */
final class ObjectTable
{
     static final String[] readStringArray(String path) throws IOException
     {
          final ResourceReader reader = new ResourceReader(path);

          try
          {
               // The count comes from a short, so a count of zero gives an empty array and no
               // strings are read.
               final String[] strings = new String[reader.readShort()];

               for (int i = 0; i < strings.length; i++)
                    strings[i] = reader.readPrefixedString();

               return strings;
          }
          finally
          {
               // The reader closes even when a read throws partway through the strings.
               reader.close();
          }
     }
}
