/*
 * Scrolls over the rows of a goods table loaded in the constructor, filtering on column 0 through
 * BagBase. table is static, so each new instance replaces the table that other instances read.
 * Drops are stored as id and count pairs starting at column 6; drop 1 reads columns 8 and 9.
 */
package com.se.game.goods;

import java.io.IOException;

import com.se.base.ResourceReader;

public final class GoodsTable extends BagBase
{
     static MonsterTable table;

     public GoodsTable(String path) throws IOException
     {
          table = new MonsterTable();

          final ResourceReader reader = new ResourceReader(path);

          try
          {
               table.load(reader);
          }
          finally
          {
               reader.close();
          }
     }

     final int getCapacity(int index) { return table.getValue(index, 0); }
     final int getSlotCount() { return table.rows.length; }

     public final int getStackSize(int index) { return table.getValue(index, 5); }

     public final int getDropGoodsId(int index, int dropIndex)
     {
          return table.getValue(index, 6 + (dropIndex * 2));
     }

     public final int getDropCount(int index, int dropIndex)
     {
          return table.getValue(index, 6 + (dropIndex * 2) + 1);
     }
}
