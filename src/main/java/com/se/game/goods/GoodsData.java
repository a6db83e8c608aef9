/*
 * Loads a goods table from a resource into one shared MonsterTable and reads fixed columns from it
 * by goods id. Column 0 is the value BagBase filters on, 3 and 4 are buy and sell prices, 5 is the
 * stack size, and 6 is the length of an entry's per-item value array. load must run before any
 * getter, and unload leaves table null.
 */
package com.se.game.goods;

import java.io.IOException;

import com.se.base.ResourceReader;

public final class GoodsData
{
     public static MonsterTable table;

     public static final void load(String path) throws IOException
     {
          final ResourceReader reader = new ResourceReader(path);

          table = new MonsterTable();
          try
          {
               table.load(reader);
          }
          finally
          {
               reader.close();
          }
     }

     public static final void unload()
     {
          table.clear();
          table = null;
     }

     public static final int getSlotArraySize(int id) { return table.rows[id][6]; }
     public static final int getValue(int pos, int slot) { return table.getValue(pos, slot); }
     public static final int getCapacity(int pos) { return table.rows[pos][0]; }
     public static final String getText(int pos, int slot) { return table.getText(pos, slot); }
     public static final int getBuyPrice(int pos) { return table.getValue(pos, 3); }
     public static final int getSellPrice(int pos) { return table.getValue(pos, 4); }
     public static final int getStackSize(int pos) { return table.getValue(pos, 5); }
};
