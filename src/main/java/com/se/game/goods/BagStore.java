/*
 * Holds the player's goods bag, gold and a set of quick slots that point at bag entries, and saves
 * or loads them in record stores. Each quick slot keeps a bag index and a goods id. The id is the
 * lasting key: after any change that can remove or shift bag slots, the index is looked up again
 * from the id. init must run first, since the other methods use bag and slots.
 */
package com.se.game.goods;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BagStore
{
     public static ItemBag bag;

     static String recordPrefix = "HeroBag";

     // pairs of (bag index, goods id)
     static short slots[];

     public static int gold = 10000;

     public static final void init(int bagSize, int slotCount)
     {
          bag = new ItemBag(bagSize);

          // Two shorts per quick slot, all starting at -1 so every slot begins unbound.
          slots = new short[slotCount * 2];

          for (int i = 0; i < slotCount * 2; i++)
               slots[i] = -1;
     }

     public static final int getGoodsType(int slot)
     {
          if (slots[slot * 2] == -1)
               return -1;

          return bag.getGoodsIdAt(slots[slot * 2]);

     }

     public static final int getGoodsCount(int slot)
     {
          if (slots[slot * 2] == -1)
               return -1;

          return bag.getCountAt(slots[slot * 2]);
     }

     /**
      * Binds quick slot pos to the bag entry under the cursor, so the bag cursor must point at a
      * real entry.
      */
     public static final void bindSlot(int pos)
     {
          slots[pos * 2] = (short) bag.getCurrentIndex();
          slots[pos * 2 + 1] = (short) bag.getCurrentGoodsId();
     }

     /**
      * Re-finds the first bag slot holding the stored goods id. When none is left, both halves
      * become -1 and the quick slot is unbound.
      */
     static final void refreshSlot(int pos)
     {
          int indexPos = pos * 2;

          int goodsPos = pos * 2 + 1;

          slots[indexPos] = (short) bag.indexOfGoods(slots[goodsPos]);

          if (slots[indexPos] == -1)
               slots[goodsPos] = -1;
     }

     /**
      * index is passed to ItemBag.useGoodsAt as the amount to take from the current bag entry.
      * Result 1 means the entry was emptied and removed, which shifts later bag slots, so every
      * quick slot is re-resolved.
      */
     public static final byte useGoods(int index)
     {
          byte res = bag.useGoodsAt(index);

          System.out.println(("FallSelectGoods:" + res));

          if (res == 1)
               for (int i = 0; i < slots.length; i += 2)
                    refreshSlot(i / 2);
          return res;
     }

     /**
      * With isUse true, every binding is re-resolved from its goods id. With false, only the
      * indexes are cleared and the ids stay in place.
      */
     public static final void refreshSlots(boolean isUse)
     {
          for (int i = 0; i < slots.length; i += 2)
          {
               System.out.println(("flashfast:" + i + " " + slots[i] + " " + slots[i + 1]));

               if (isUse)
                    refreshSlot(i / 2);
               else
                    slots[i] = -1;
          }
     }

     /**
      * Passes the current entry's whole count, so the whole stack is used.
      */
     public static final byte useCurrentGoods()
     {
          return useGoods(bag.getCurrentGoodsCount());
     }

     /**
      * Returns 2 without change when the bag holds fewer than count of id, otherwise 1. Removal
      * can shorten the bag, so the bag cursor steps back one when it now points past the last
      * entry.
      */
     public static final byte consumeGoods(int id, int count)
     {
          byte res = bag.consumeGoods(id, count);

          if (res == 1)
          {
               for (int i = 0; i < slots.length; i += 2)
                    refreshSlot(i / 2);

               if (bag.getPosition() >= bag.getTotal())
                    bag.moveBack();
          }

          return res;
     }

     /**
      * Goes through addGoods, so when there is room the goods are actually added and 0 is
      * returned. 1 comes only when addGoods reports no room.
      */
     public static final byte isFull(int goodsID, int count)
     {
          if (bag.addGoods((short) goodsID, (short) count) == 2)
               return 1;

          return 0;
     }

     public static final int getSlotSize(int id)
     {
          return bag.getSlotSize(id);
     }

     public static final int getSlotValue(int index, int slot)
     {
          if (getSlotSize(index) == 0)
               return 0;

          return bag.getSlotValue(index, slot);
     }

     public static final void setSlotValue(int index, int slot, int value)
     {
          if (getSlotSize(index) == 0)
               return;

          bag.setSlotValue(index, slot, value);
     }

     public static final int countGoods(int typeID)
     {
          return bag.countGoods(typeID);
     }

     /**
      * Record layout: one byte with the quick-slot count, then each slot's goods id as two
      * little-endian bytes; indexes are not stored. Three quick slots give 7 bytes.
      */
     public static final void saveSlots(int pos) throws Exception
     {
          int slotsSize = slots.length, dataSize = 1 + slotsSize;

          final byte data[] = new byte[dataSize];

          data[0] = (byte) ((slotsSize / 2) & 0xff);

          for (int i = 0; i < slotsSize; i += 2)
          {
               data[1 + i] = (byte) (slots[i + 1] & 0xff);
               data[1 + i + 1] = (byte) ((slots[i + 1] >> 8) & 0xff);
          }

          writeRecord("fast" + pos, data, dataSize);
     }

     /**
      * A missing record store leaves the quick slots as they were. Each loaded id is turned back
      * into a bag index through refreshSlot, so the bag should be loaded first.
      */
     public static final void loadSlots(int pos)
     {
          try
          {
               final byte data[] = readRecord("fast" + pos);
               int index = 1;

               byte size = data[0];

               for (int i = 0; i < size; i++)
               {
                    // Java evaluates arguments left to right, so the low byte is read before the
                    // high byte.
                    slots[i * 2 + 1] = bytesToShort(data[index++],data[index++]);
                    refreshSlot(i);
               }
          }
          catch (RecordStoreException _ex)
          {
          }
     }

     /**
      * Record layout: gold as four little-endian bytes and the used-slot count as two. Each slot
      * then stores its type and count as two bytes each, one byte with the per-item array length,
      * and that many two-byte values. Gold 10000 with one slot holding a two-value array takes 6 +
      * 5 + 4 = 15 bytes.
      */
     public static final void saveBag(int pos) throws Exception
     {
          int bagSize = 6, itemCount = bag.getUsedSlots();

          bagSize += itemCount * 5;

          for (int i2 = 0; i2 < itemCount; i2++)
               if (bag.slotItems[i2] != null)
               {
                    bagSize += bag.slotItems[i2].length * 2;
               }

          final byte bufferBytes[] = new byte[bagSize];

          int byteIndex = 0;

          bufferBytes[byteIndex++] = (byte) (gold & 0xff);
          bufferBytes[byteIndex++] = (byte) ((gold >> 8) & 0xff);
          bufferBytes[byteIndex++] = (byte) ((gold >> 16) & 0xff);
          bufferBytes[byteIndex++] = (byte) ((gold >> 24) & 0xff);

          bufferBytes[byteIndex++] = (byte) (itemCount & 0xff);
          bufferBytes[byteIndex++] = (byte) ((itemCount >> 8) & 0xff);

          for (int j = 0; j < itemCount; j++)
          {
               bufferBytes[byteIndex++] = (byte) (bag.goodsTypes[j] & 0xff);
               bufferBytes[byteIndex++] = (byte) ((bag.goodsTypes[j] >> 8) & 0xff);

               bufferBytes[byteIndex++] = (byte) (bag.counts[j] & 0xff);
               bufferBytes[byteIndex++] = (byte) ((bag.counts[j] >> 8) & 0xff);

               if (bag.slotItems[j] != null)
               {
                    // loadBag reads this length byte as a signed byte and restores the array only
                    // when it is above zero.
                    bufferBytes[byteIndex++] = (byte) bag.slotItems[j].length;

                    for (int i2 = 0; i2 < bag.slotItems[j].length; i2++)
                    {
                         bufferBytes[byteIndex++] = (byte) (bag.slotItems[j][i2] & 0xff);
                         bufferBytes[byteIndex++] = (byte) ((bag.slotItems[j][i2] >> 8) & 0xff);
                    }
               }
               else
                    bufferBytes[byteIndex++] = 0;
          }

          writeRecord(recordPrefix + pos, bufferBytes, bagSize);
     }
     
     /**
      * Low byte first. The high byte lands in bits 8 to 15, so values with bit 15 set come back
      * negative.
      */
     static final short bytesToShort(byte b1, byte b2)
     {
          return (short) ((b1 & 0xFF) | ((b2 << 8) & 0xFF00));
     }

     static final int bytesToInt(byte b1, byte b2, byte b3, byte b4)
     {
          return (b1 & 0xFF) | ((b2 << 8) & 0xFF00) | ((b3 << 16) & 0xFF0000) | ((b4 << 24) & 0xFF000000);
     }
     
     /**
      * Reads the layout written by saveBag back into the existing bag. ads tracks the read offset
      * and reaches 6 after the gold and slot count. Any exception, including a missing store, is
      * only printed.
      */
     public static final void loadBag(int pos)
     {
          try
          {
               byte ad[] = readRecord(recordPrefix + pos);

               int ads = 0;

               ads++;
               byte b1 = ad[0];

               ads++;
               byte b2 = ad[1];

               ads++;
               byte b3 = ad[2];

               ads++;
               byte b4 = ad[3];

               gold = bytesToInt(b1,b2,b3,b4);

               int size;

               ads++;
               b1 =ad[4];
               
               ads++;
               b2 = ad[5];
               
               size = bytesToShort(b1,b2);
               
               bag.usedSlots = (short) size;

               for (int i = 0; i < size; i++)
               {
                    b1 = ad[ads++];
                    b2 = ad[ads++];
                    
                    short t = bytesToShort(b1,b2);

                    b1 = ad[ads++];
                    b2 = ad[ads++];
                    short c =bytesToShort(b1,b2);
                    // setSlot may allocate a per-item array from the goods table. When the record
                    // holds values, a new array of the stored length replaces it.
                    bag.setSlot(i, t, c);

                    byte slotCount = 0;

                    if ((slotCount = ad[ads++]) > 0)
                    {
                         bag.slotItems[i] = new short[slotCount];

                         for (int i2 = 0; i2 < slotCount; i2++)
                         {
                              b1 = ad[ads++];
                              b2 = ad[ads++];
                              bag.setSlotValue(i, i2, bytesToShort(b1,b2));
                         }
                    }
               }
          }
          catch (Exception ex)
          {
               ex.printStackTrace();
          }
     }

     /**
      * Opens without creating, so a missing store throws RecordStoreException. Only record 1 is
      * used, and the store is closed even when reading fails.
      */
     static final byte[] readRecord(String path) throws RecordStoreException
     {
          RecordStore re = null;

          re = RecordStore.openRecordStore(path, false);

          try
          {
               return re.getRecord(1);
          }
          finally
          {
               re.closeRecordStore();
          }
     }

     static final void writeRecord(String path, byte[] data, int len) throws Exception
     {
          RecordStore re = null;

          re = RecordStore.openRecordStore(path, true);

          try
          {
               // A new store has no records, so the data is added first, which makes record 1
               // exist for the setRecord below.
               if (re.getNumRecords() == 0)
                    re.addRecord(data, 0, len);

               re.setRecord(1, data, 0, len);
          }
          finally
          {
               re.closeRecordStore();
          }
     }
};
