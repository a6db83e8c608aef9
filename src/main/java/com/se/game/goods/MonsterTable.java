package com.se.game.goods;

import java.io.IOException;

import com.se.base.ResourceReader;

/*
 * A table of numbers with a few text columns, read with ResourceReader:
 * short rows, byte value columns, byte text columns, then per row the
 * values as ints followed by the texts as prefixed strings.
 */
public final class MonsterTable
{
     public int[][] rows;

     String[][] texts;

     public final void load(ResourceReader reader) throws IOException
     {
          final int rowCount = reader.readShort(), valueCount = reader.readUnsignedByte(), textCount = reader.readUnsignedByte();

          rows = new int[rowCount][valueCount];
          texts = new String[rowCount][textCount];

          for (int i = 0; i < rowCount; i++)
          {
               for (int j = 0; j < valueCount; j++)
                    rows[i][j] = reader.readInt();

               for (int j = 0; j < textCount; j++)
                    texts[i][j] = reader.readPrefixedString();
          }
     }

     public final void clear()
     {
          rows = null;
          texts = null;
     }

     public final int getValue(int row, int col) { return rows[row][col]; }
     public final String getText(int row, int col) { return texts[row][col]; }
}
