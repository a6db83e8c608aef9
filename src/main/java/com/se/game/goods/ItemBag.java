/*
 * Stores goods as stacks in parallel arrays indexed by slot: type, count and an optional per-item
 * short array. Used slots form the prefix 0 to usedSlots - 1, and removing a slot shifts later
 * ones down, so indexes kept elsewhere must be looked up again. Stack sizes and array lengths come
 * from GoodsData, so its table must be loaded before goods are added. Methods that change contents
 * report 0, 1 or 2, with 2 meaning not enough goods or no room.
 */
package com.se.game.goods;

public final class ItemBag extends BagBase
{
     short[] goodsTypes;

     short[] counts;

     short[][] slotItems;

     int capacity;

     int usedSlots;

     final int getCapacity(int slot) { return GoodsData.getCapacity(goodsTypes[slot]); }
     final int getSlotCount() { return usedSlots; }

     /**
      * count is taken from the slot under the cursor. When that slot is emptied and removed while
      * a filter is active, the filtered list loses an entry. Mode 1 also subtracts one from later
      * entries because their slots moved down by one.
      */
     protected final byte useGoodsAt(int count)
     {
          byte res;

          if ((res = reduceSlot(getCurrentIndex(), count)) == 1 && filter >= 0)
          {
               filteredCount--;

               // keep the filtered index list in step with the removed slot
               if (mode == 0)
                    indexes[getPosition()] = indexes[filteredCount];
               else if (mode == 1)
                    for (int i = getPosition(); i < filteredCount; i++)
                         indexes[i] = (short) (indexes[i + 1] - 1);
          }

          // Keeps the cursor inside the shortened list.
          if (getPosition() >= getTotal())
               moveBack();

          return res;
     }

     public ItemBag(int size)
     {
          capacity = size;

          goodsTypes = new short[capacity];
          counts = new short[capacity];
          slotItems = new short[capacity][];

          usedSlots = 0;

          filter = -1;
     }

     protected final int getSlotValue(int index, int pos)
     {
          return slotItems[index][pos];
     }

     protected final void setSlotValue(int index, int pos, int value)
     {
          slotItems[index][pos] = (short) value;
     }

     public final int getCurrentGoodsId()
     {
          return goodsTypes[getCurrentIndex()];
     }

     public final int getCurrentGoodsCount()
     {
          return counts[getCurrentIndex()];
     }

     protected final int getSlotSize(int index)
     {
          if (slotItems[index] == null)
               return 0;

          return slotItems[index].length;
     }

     /**
      * Used when restoring a saved bag; the per-item array is created only for a single-item slot.
      */
     protected final void setSlot(int pos, short type, short count)
     {
          goodsTypes[pos] = type;
          counts[pos] = count;

          if (count == 1 && GoodsData.getSlotArraySize(type) > 0)
               slotItems[pos] = new short[GoodsData.getSlotArraySize(type)];
     }

     public final void clear()
     {
          capacity = 0;
          usedSlots = 0;

          if (goodsTypes != null)
               goodsTypes = null;

          if (counts != null)
               counts = null;

          if (slotItems != null)
          {
               for (int i = 0; i < slotItems.length; i++)
                    if (slotItems[i] != null)
                         slotItems[i] = null;

               slotItems = null;
          }

          // For super
          clearIndexes();
     }

     public final int getGoodsIdAt(int slot) { return goodsTypes[slot]; }
     public final int getCountAt(int slot) { return counts[slot]; }
     public final int getUsedSlots() { return usedSlots; }

     /**
      * Takes count of type from the earliest stacks first. Example with stacks of 5 and 5 and
      * count 7: the first stack is removed, leaving 2 to take, and the second slides into the same
      * index and drops to 3. consumeGoods checks the total before calling.
      */
     protected final void removeGoods(int type, int count)
     {
          int tmpCount = count;
          int i = 0;

          while (i < usedSlots)
          {
               if (goodsTypes[i] == type)
               {
                    if (tmpCount > counts[i])
                    {
                         tmpCount -= counts[i];

                         // removal shifts the next slot into i
                         removeSlot(i);
                         continue;
                    }

                    reduceSlot(i, tmpCount);
                    break;
               }

               i++;
          }
     }

     /**
      * Returns 2 and changes nothing when the slot holds fewer than count. Returns 0 when goods
      * remain, and 1 when the slot reached zero and was removed.
      */
     protected final byte reduceSlot(int pos, int count)
     {
          if (counts[pos] < count)
               return 2;

          counts[pos] -= count;

          if (counts[pos] == 0)
          {
               counts[pos] = 0;
               removeSlot(pos);
          }
          else
               return 0;

          return 1;
     }

     protected final byte consumeGoods(int type, int count)
     {
          if (countGoods(type) < count)
               return 2;

          removeGoods(type, count);
          return 1;
     }

     /**
      * Splits count into full stacks plus one partial stack. With stack size 10 and count 25,
      * three slots are needed, so the test requires usedSlots + 2 < capacity, and the slots get
      * 10, 10 and 5.
      */
     protected final byte addNewSlots(int type, int count)
     {
          // room for every stack, the last one partly filled
          if (usedSlots + (count - 1) / GoodsData.getStackSize(type) >= capacity)
               return 2;

          for (int i = 0, cc = count / GoodsData.getStackSize(type); i < cc; i++)
          {
               goodsTypes[usedSlots] = (short) type;
               counts[usedSlots] = (short) GoodsData.getStackSize(type);

               if (GoodsData.getSlotArraySize(type) > 0)
                    slotItems[usedSlots] = new short[GoodsData.getSlotArraySize(type)];

               usedSlots++;
          }

          if ((count = count % GoodsData.getStackSize(type)) != 0)
          {
               goodsTypes[usedSlots] = (short) type;
               counts[usedSlots] = (short) count;

               if (GoodsData.getSlotArraySize(type) > 0)
                    slotItems[usedSlots] = new short[GoodsData.getSlotArraySize(type)];

               usedSlots++;
          }

          return 1;
     }

     protected final byte addGoods(int type, int count)
     {
          return addToSlot(findSlot(type), type, count);
     }

     /**
      * pos is a slot of this type or -1. When the addition reaches the stack size, the slot is
      * topped up and only the rest goes to new slots: with stack size 10, 7 held and 5 added, the
      * slot is left at 10 and one slot of 2 is added. If addNewSlots then reports no room, the
      * topping-up has still happened.
      */
     public final byte addToSlot(int pos, int type, int count)
     {
          if (pos >= 0 && (counts[pos] + count) >= GoodsData.getStackSize(type))
          {
               if (counts[pos] < GoodsData.getStackSize(type))
               {
                    count -= (GoodsData.getStackSize(type) - counts[pos]);
                    counts[pos] = (short) GoodsData.getStackSize(type);
               }

               pos = -1;
          }

          if (pos == -1)
               return addNewSlots(type, count);
          else
               counts[pos] += count;

          return 0;
     }

     /**
      * Shifts each later slot down one position to keep used slots packed. The freed last position
      * has its count and array cleared.
      */
     protected final void removeSlot(int pos)
     {
          usedSlots--;

          counts[pos] = 0;
          slotItems[pos] = null;

          for (int i = pos; i < usedSlots; i++)
          {
               counts[i] = counts[i + 1];
               counts[i + 1] = 0;

               goodsTypes[i] = goodsTypes[i + 1];

               if (slotItems[i] != null)
                    slotItems[i] = null;

               slotItems[i] = slotItems[i + 1];

               if (slotItems[i + 1] != null)
                    slotItems[i + 1] = null;
          }
     }

     /**
      * Finds the first stack of this type that has room left, for merging; indexOfGoods instead
      * takes any stack of the type.
      */
     public final int findSlot(int goodsID)
     {
          for (int i = 0; i < usedSlots; i++)
               if (goodsTypes[i] == goodsID && GoodsData.getStackSize(goodsID) > counts[i])
                    return i;

          return -1;
     }

     final int indexOfGoods(int type)
     {
          for (int i = 0; i < usedSlots; i++)
               if (goodsTypes[i] == type)
                    return i;

          return -1;
     }

     /**
      * The sum is truncated to a short on return.
      */
     public final short countGoods(int type)
     {
          int counts = 0;

          for (int i = 0; i < usedSlots; i++)
               if (goodsTypes[i] == type)
                    counts += this.counts[i];

          return (short) counts;
     }
};
