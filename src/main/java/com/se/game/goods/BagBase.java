/*
 * Keeps a scrolling cursor over a list of slots that subclasses supply through getSlotCount and
 * getCapacity. The list can be narrowed to slots whose getCapacity value equals a filter. rear is
 * the first slot shown in a window of limit rows and front is the cursor row inside it, so the
 * cursor sits at rear + front. When a filter is active, that position is mapped through indexes.
 * step and limit stay zero until setStepAndLimit sets them.
 */
package com.se.game.goods;

public abstract class BagBase
{
     short front, rear;

     short[] indexes;

     short filteredCount;

     byte step;

     byte limit;

     int filter = -1;

     /**
      * Chooses how ItemBag patches indexes after a filtered slot is removed: 0 copies the last
      * entry into the gap, and 1 shifts later entries down.
      */
     byte mode = 1;

     public final int getRear()
     {
          return rear;
     }

     public final int getPosition()
     {
          return front + rear;
     }

     public final void setStepAndLimit(int stepSize, int limitFactor)
     {
          step = (byte) stepSize;
          // limit is the window height in slots, stored in a byte; stepSize 3 and limitFactor 2
          // give a six-row window.
          limit = (byte) (limitFactor * stepSize);
     }

     public final void clearIndexes()
     {
          if (indexes != null)
               indexes = null;
     }

     abstract int getCapacity(int index);

     abstract int getSlotCount();

     /**
      * Selecting the same filter again returns early without rebuilding, so indexes is rebuilt
      * only when the filter value changes. Any change resets the cursor to the top.
      */
     public final void setFilter(int filterBy)
     {
          if (filter == filterBy)
               return;

          front = 0;
          rear = 0;

          filter = filterBy;

          if (indexes != null) 
              indexes = null;

          if (filter >= 0)
          {
               int count = 0;

               // Two passes: the first sizes the array, and the second records matching slot
               // numbers in ascending order.
               for (int i = 0; i < getSlotCount(); i++)
                    if (getCapacity(i) == filterBy)
                         count++;

               filteredCount = (short) count;

               if (filteredCount > 0)
               {
                    indexes = new short[count];

                    int index = 0;

                    for (int i = 0; i < getSlotCount(); i++)
                         if (getCapacity(i) == filterBy)
                              indexes[index++] = (short) i;
               }
          }
     }

     /**
      * Moves the cursor up inside the window first, then scrolls the window. When neither can move
      * by a multi-row offset, it keeps the same position but folds it into front with rear set to
      * 0.
      */
     public final void rewind(int offset)
     {
          if (front >= offset)
               front -= offset;
          else if (rear >= offset)
               rear -= offset;
          else if (offset > 1)
          {
               front = (short) (front + rear);
               rear = 0;
          }
     }

     public final void moveBack()
     {
          rewind(1);
     }

     public final void moveBackStep()
     {
          rewind(step);
     }

     public final void advanceStep()
     {
          advance(step);
     }

     public final void advanceOne()
     {
          advance(1);
     }

     /**
      * The local limit is the number of visible slots, while this.limit is the window height.
      * Example with a window of 6 and 10 slots: front 5, rear 0, advance(1) fails the first test
      * since 5 is not below 5, so rear becomes 1 and the position is 6. A multi-row step that
      * would run past the end jumps the window to the last page, or does nothing when all slots
      * fit in one window.
      */
     public final void advance(int offset)
     {
          int limit = filter == -1 ? getSlotCount() : filteredCount;

          if (front < (this.limit - offset))
          {
               if ((rear + front) < (limit - offset))
                    front += offset;
          }
          else if ((rear + front) < (limit - offset))
               rear += offset;
          else if (offset > 1)
          {
               if (limit < this.limit)
                    return;

               rear = (short) (limit - this.limit);
          }
     }

     public final int getCurrentIndex()
     {
          int position = getPosition();

          return filter == -1 || indexes == null ? position : indexes[position];
     }

     /**
      * slotPos is a row of the window, so the result is the slot drawn there, or -1 for rows past
      * the last slot.
      */
     public final int getIndexAt(int slotPos)
     {
          int position = rear + slotPos;

          if (filter == -1 || indexes == null)
          {
               if (position >= getSlotCount())
                    position = -1;
          }
          else
               position = position < filteredCount ? indexes[position] : -1;

          return position;
     }

     public final int getTotal()
     {
          return filter == -1 ? getSlotCount() : filteredCount;
     }
}
