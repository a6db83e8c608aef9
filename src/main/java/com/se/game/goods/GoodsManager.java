/*
 * Builds an ItemBag from a resource listing goods ids: a short count followed by that many short
 * ids, each added with quantity 1. An id that repeats joins an existing stack of that id that is
 * not yet full. A count of zero or less leaves bag null, and any previous bag is released first.
 */
package com.se.game.goods;

import java.io.IOException;

import com.se.base.ResourceReader;

public final class GoodsManager
{
     public static ItemBag bag;

     public static final void load(String path) throws IOException
     {
          if (bag != null)
               unload();

          // Read goods
          final ResourceReader reader = new ResourceReader(path);

          short size;

          try
          {
               if ((size = reader.readShort()) > 0)
               {
                    bag = new ItemBag(size);

                    for (int i = 0; i < size; i++)
                         bag.addGoods(reader.readShort(), 1);
               }
          }
          finally
          {
               reader.close();
          }
     }

     public static final void unload()
     {
          if (bag != null)
          {
               bag.clear();
               bag = null;
          }
     }

     public static final int getCurrentGoodsValue()
     {
          return GoodsData.getBuyPrice(bag.getCurrentGoodsId());
     }

     public static final int getCurrentGoodsCount()
     {
          return bag.getCurrentGoodsCount();
     }
}
