/*
 * Keeps a fixed-size pool of animated sprite entries as parallel arrays, one index per entry, and
 * steps and draws them on each paint pass. allocate must run before any other call, since it
 * creates every array and marks all entries free. Entries come in through addEntry, insertEntry or
 * addToFreeSlot. Each paintAll pass advances the animation of each used entry from firstVisible
 * on, runs onUpdateItem, tests the frame's bounds against the TileMap view, and then draws the
 * visible entries or hands them to a SpriteLayer. Sequence headers and twelve-byte frame records
 * come from SpriteCache, and subclasses react through the three empty hooks.
 */
package com.action;

import javax.microedition.lcdui.Graphics;

public class SpriteList {

    /**
     * Number of ticks the current frame stays shown, taken from its frame record.
     */
    private byte[] frameLength;
    private byte[] stepX;
    private byte[] stepY;
    /**
     * Ticks spent on the current frame, counting from 1; -1 marks an entry whose sequence header
     * has not been loaded yet.
     */
    private byte[] frameTick;
    private byte[] loopStart;
    /**
     * Sequence to switch to when the current one ends; it is used only while chained is set.
     */
    private byte[] nextSequence;
    private byte[] group;
    private byte[] attrA;
    private byte[] attrB;
    private byte[] boxX;
    private byte[] boxY;
    private byte[] boxWidth;
    private byte[] boxHeight;
    private byte[] secondBoxX;
    private byte[] secondBoxY;
    private byte[] secondBoxWidth;
    private byte[] secondBoxHeight;
    private byte[] frameId;
    private byte[] moveX;
    private byte[] moveY;
    private byte[] sequence;
    private byte[] slot;
    private short[] ids;
    private short[] frameCount;
    private short[] frameIndex;
    private short[] frameDelay;
    /**
     * Offset of the sequence's frame records within the slot data, handed back to readActionRecord
     * for every frame.
     */
    private short[] recordOffset;
    private short[] types;
    /**
     * Scratch references that loadHeader and loadFrameData replace with the arrays SpriteCache
     * returns before reading them.
     */
    private byte[] headerBuffer;
    private byte[] frameBuffer;
    /**
     * Index that addEntry writes next and where addToFreeSlot starts its search.
     */
    private int cursor;
    /**
     * Index where a paint pass starts; entries below it are neither animated nor tested in that
     * pass.
     */
    private int firstVisible;
    private int[] posX;
    private int[] posY;
    private String[] names;
    private boolean[] flipped;
    private boolean[] chained;
    private boolean[] looping;
    private boolean[] visible;
    /**
     * True marks an unused entry, which painting skips and addToFreeSlot may fill.
     */
    private boolean[] free;
    /**
     * When true, every paint pass starts at index 0 and paintAll(Graphics) never stops early.
     */
    private boolean alwaysFromStart;
    private byte layer;
    /**
     * How many entries before the first visible one the next pass starts from.
     */
    private int scrollMargin;
    /**
     * Left, top, right and bottom of the current frame relative to the entry position, refilled by
     * updateVisibility.
     */
    private short[] bounds;
    private byte[] boundsRecord;
    /**
     * Part slot from SpriteCache.findSlotIndex; a negative value means the entry draws no action
     * parts.
     */
    private byte[] partSlot;
    /**
     * Part record for the current sequence, looked up again by each setSequence call.
     */
    private byte[] partIndex;

    /**
     * The flag becomes alwaysFromStart; every per-entry array stays null until allocate.
     */
    public SpriteList(boolean bl) {
        this.headerBuffer = new byte[6];
        this.frameBuffer = new byte[12];
        this.bounds = new short[4];
        this.boundsRecord = new byte[4];
        this.scrollMargin = 4;
        this.alwaysFromStart = bl;
        this.firstVisible = 0;
    }

    public SpriteList() {
        this(false);
    }

    /**
     * Creates each per-entry array with n places and marks all entries free, which discards any
     * earlier entries; by becomes the layer number handed to SpriteLayer.
     */
    public final void allocate(int n, byte by) {
        this.frameLength = new byte[n];
        this.stepX = new byte[n];
        this.stepY = new byte[n];
        this.frameTick = new byte[n];
        this.loopStart = new byte[n];
        this.nextSequence = new byte[n];
        this.boxX = new byte[n];
        this.boxY = new byte[n];
        this.boxWidth = new byte[n];
        this.boxHeight = new byte[n];
        this.secondBoxX = new byte[n];
        this.secondBoxY = new byte[n];
        this.secondBoxWidth = new byte[n];
        this.secondBoxHeight = new byte[n];
        this.frameId = new byte[n];
        this.moveX = new byte[n];
        this.moveY = new byte[n];
        this.sequence = new byte[n];
        this.group = new byte[n];
        this.slot = new byte[n];
        this.attrA = new byte[n];
        this.attrB = new byte[n];
        this.frameCount = new short[n];
        this.frameIndex = new short[n];
        this.frameDelay = new short[n];
        this.names = new String[n];
        this.recordOffset = new short[n];
        this.types = new short[n];
        this.ids = new short[n];
        this.posX = new int[n];
        this.posY = new int[n];
        this.flipped = new boolean[n];
        this.chained = new boolean[n];
        this.looping = new boolean[n];
        this.visible = new boolean[n];
        this.free = new boolean[n];
        this.cursor = 0;
        this.layer = by;
        this.partSlot = new byte[n];
        this.partIndex = new byte[n];
        for (int i = 0; i < this.types.length; ++i) {
            this.free[i] = true;
        }
    }

    public final void setScrollMargin(int margin) {
        this.scrollMargin = margin;
    }

    /**
     * Writes at cursor without checking its free flag, then advances cursor. Unlike insertEntry,
     * it loads the sequence header and first frame at once through setSequence, and it leaves
     * visible unchanged.
     */
    protected final void addEntry(byte slot, short id, int posX, int posY, short type, byte group, short frameDelay, String name, byte sequence, byte extra1, byte extra2, boolean flip) {
        this.ids[this.cursor] = id;
        this.posX[this.cursor] = posX;
        this.posY[this.cursor] = posY;
        this.group[this.cursor] = group;
        this.frameDelay[this.cursor] = frameDelay;
        this.names[this.cursor] = name;
        this.slot[this.cursor] = slot;
        this.types[this.cursor] = type;
        this.free[this.cursor] = false;
        this.attrA[this.cursor] = extra1;
        this.attrB[this.cursor] = extra2;
        this.flipped[this.cursor] = flip;
        this.partSlot[this.cursor] = (byte)SpriteCache.findSlotIndex(type);
        this.setSequence(this.cursor, sequence, 0);
        ++this.cursor;
    }

    public final void setPosition(int index, int x, int y) {
        this.posX[index] = x;
        this.posY[index] = y;
    }

    public final void setPosX(int index, int x) {
        this.posX[index] = x;
    }

    public final void setPosY(int index, int y) {
        this.posY[index] = y;
    }

    public final void setMove(int index, byte moveX, byte moveY) {
        this.moveX[index] = moveX;
        this.moveY[index] = moveY;
    }

    public final void setFlipped(int index, boolean flipped) {
        this.flipped[index] = flipped;
    }

    public final void setFrameDelay(int index, short delay) {
        this.frameDelay[index] = delay;
    }

    public final void setFree(int index, boolean free) {
        this.free[index] = free;
    }

    /**
     * loadHeader overwrites both values from the sequence header, so they hold only until the next
     * setSequence.
     */
    public final void setNextSequence(int index, byte nextSequence) {
        this.chained[index] = true;
        this.nextSequence[index] = nextSequence;
    }

    public final byte getLayer() {
        return this.layer;
    }

    public final short getId(int index) {
        return this.ids[index];
    }

    /**
     * Scans every entry, free ones included, and returns the first index with that id, or -1.
     */
    public final int indexOf(short id) {
        int i = -1;
        for (int j = 0; j < this.ids.length; ++j) {
            if (this.ids[j] != id) continue;
            i = j;
            break;
        }
        return i;
    }

    /**
     * A flipped entry mirrors its box around its x position: a box starting at -4 with width 10
     * then starts at 4 - 10 = -6.
     */
    public final byte getOriginX(int index) {
        byte b;
        if (this.flipped[index]) {
            b = (byte)(-this.boxX[index] - this.boxWidth[index]);
        } else {
            b = this.boxX[index];
        }
        return b;
    }

    public final byte getOriginY(int index) {
        return this.boxY[index];
    }

    public final byte getSizeX(int index) {
        return this.boxWidth[index];
    }

    public final byte getSizeY(int index) {
        return this.boxHeight[index];
    }

    /**
     * The second box is mirrored the same way as the first.
     */
    public final byte getSecondOriginX(int index) {
        byte b;
        if (this.flipped[index]) {
            b = (byte)(-this.secondBoxX[index] - this.secondBoxWidth[index]);
        } else {
            b = this.secondBoxX[index];
        }
        return b;
    }

    public final byte getSecondOriginY(int index) {
        return this.secondBoxY[index];
    }

    public final byte getSecondSizeX(int index) {
        return this.secondBoxWidth[index];
    }

    public final byte getSecondSizeY(int index) {
        return this.secondBoxHeight[index];
    }

    public final int getSequence(int index) {
        return this.sequence[index];
    }

    public final int getFrameId(int index) {
        return this.frameId[index];
    }

    public final int getPosX(int index) {
        return this.posX[index];
    }

    public final int getPosY(int index) {
        return this.posY[index];
    }

    public final int getMoveX(int index) {
        return this.moveX[index];
    }

    public final int getMoveY(int index) {
        return this.moveY[index];
    }

    public final boolean isFlipped(int index) {
        return this.flipped[index];
    }

    public final short getType(int index) {
        return this.types[index];
    }

    public final boolean isFree(int index) {
        return this.free[index];
    }

    public final boolean isVisible(int index) {
        return this.visible[index];
    }

    public final byte getAttrA(int index) {
        return this.attrA[index];
    }

    public final byte getAttrB(int index) {
        return this.attrB[index];
    }

    public final short getFrameDelay(int index) {
        return this.frameDelay[index];
    }

    /**
     * Returns the capacity set by allocate, not the number of used entries.
     */
    public final int getCount() {
        return this.types.length;
    }

    public final void applyMove(int index) {
        this.posX[index] += this.moveX[index];
        this.posY[index] += this.moveY[index];
    }

    /**
     * loadHeader also resets frameTick to 1, and loadFrameData reads the record of the given
     * frame, so a sequence can start partway through.
     */
    public final void setSequence(int index, int sequence, int frame) {
        this.frameIndex[index] = (short)frame;
        this.sequence[index] = (byte)sequence;
        this.loadHeader(index);
        this.loadFrameData(index);
        if (this.partSlot[index] > -1) {
            this.partIndex[index] = (byte)SpriteCache.findIndexOf(this.partSlot[index], (byte)sequence);
        }
    }

    /**
     * Returns 1 while the entry stays on its current frame and 0 on the tick it moves on. With
     * frameLength 3, a frame loaded at tick 1 goes to ticks 2 and 3, returning 1 each time, and
     * the next call moves to the following frame and returns 0, so each frame lasts frameLength
     * calls.
     */
    public final byte advanceFrame(int index) {
        boolean result = false;
        // insertEntry and addToFreeSlot leave frameTick at -1, so the sequence header is loaded
        // here and the sequence starts at frame 0.
        if (this.frameTick[index] < 0) {
            this.setSequence(index, this.sequence[index], 0);
        }
        if (this.frameTick[index] >= this.frameLength[index]) {
            ++this.frameIndex[index];
            this.frameTick[index] = 1;
            this.checkLoop(index);
            this.loadFrameData(index);
        } else {
            result = true;
            ++this.frameTick[index];
            this.checkLoop(index);
        }
        // The move is rebuilt from the frame's step on every tick, so values given to setMove last
        // only until the next call.
        this.moveX[index] = this.flipped[index] ? (byte)(-this.stepX[index]) : this.stepX[index];
        this.moveY[index] = this.stepY[index];
        return (byte)(result ? 1 : 0);
    }

    /**
     * Acts only once frameIndex has run past the last frame. It returns to loopStart or stays on
     * the last frame, calls onAnimationEnd, and for a chained sequence then starts nextSequence at
     * frame 0.
     */
    private final void checkLoop(int index) {
        if (this.chained[index]) {
            if (this.frameIndex[index] >= this.frameCount[index]) {
                if (this.looping[index]) {
                    this.frameIndex[index] = (short)this.loopStart[index];
                } else {
                    this.frameIndex[index] = (short)(this.frameIndex[index] - 1);
                }
                // The hook runs before the switch, while sequence still holds the finished one; a
                // sequence set inside the hook is replaced by the chained one.
                this.onAnimationEnd(index);
                this.setSequence(index, this.nextSequence[index], 0);
            }
        } else if (this.frameIndex[index] >= this.frameCount[index]) {
            if (this.looping[index]) {
                this.frameIndex[index] = (short)this.loopStart[index];
            } else {
                // A non-looping sequence keeps its last frame, but each later frameLength ticks
                // push frameIndex past the end again, so onAnimationEnd fires again every time.
                this.frameIndex[index] = (short)(this.frameIndex[index] - 1);
            }
            this.frameTick[index] = 1;
            this.onAnimationEnd(index);
        }
    }

    /**
     * Works like paintAll(Graphics), but visible entries go to the SpriteLayer with their layer
     * number, and the loop never stops early.
     */
    public final void paintAll(Graphics g, SpriteLayer layer, boolean isEnd) {
        try {
            this.firstVisible = (this.alwaysFromStart ? 0 : this.firstVisible);
            boolean fill = false;
            for (int i = this.firstVisible; i < this.types.length; ++i) {
                if (this.free[i]) continue;
                advanceFrame(i);
                this.onUpdateItem(i);
                updateVisibility(i);
                if (!fill && this.visible[i]) {
                    // If the first visible entry is index 10 and scrollMargin is 4, the next pass
                    // starts at 6; results below 0 start at 0.
                    this.firstVisible = i - this.scrollMargin < 0 ? 0 : i - this.scrollMargin;
                    fill = true;
                }
                if (!this.visible[i]) continue;
                layer.insertEntry(isEnd, this.layer, (short)i, (short)this.posX[i], (short)this.posY[i], (short)this.frameId[i], this.slot[i], this.flipped[i], this.partSlot[i], this.partIndex[i], this.frameIndex[i]);
            }
        }
        catch (Exception e) {
            System.out.println("move Expection " + e);
        }
    }

    /**
     * Draws the frame first, then the action parts when both part values are set, then
     * onPaintItem, so a subclass draws on top.
     */
    public final void drawItem(Graphics g, int index) {
        SpriteCache.paintFrame(g, this.posX[index], this.posY[index], this.slot[index], this.frameId[index], this.flipped[index]);
        if (this.partSlot[index] > -1 && this.partIndex[index] > -1) {
            SpriteCache.paintActionParts(g, this.partSlot[index], this.partIndex[index], this.posX[index], this.posY[index], this.slot[index], this.frameIndex[index], this.flipped[index]);
        }
        this.onPaintItem(g, index);
    }

    public void onAnimationEnd(int index) {
    }

    public void onPaintItem(Graphics g, int index) {
    }

    public void onUpdateItem(int index) {
    }

    /**
     * The frame record holds four little-endian 16-bit values: left and top offsets, width and
     * height. These become a rectangle relative to the position, which is then compared with the
     * view in screen coordinates.
     */
    protected final void updateVisibility(int index) {
        short viewX = TileMap.toScreenX(this.posX[index]);
        short viewY = TileMap.toScreenY(this.posY[index]);
        this.boundsRecord = SpriteCache.getFrameRecord(this.slot[index], this.frameId[index]);
        this.bounds[0] = (short)(this.boundsRecord[1] << 8 | (this.boundsRecord[0] & 0xFF));
        this.bounds[1] = (short)(this.boundsRecord[3] << 8 | (this.boundsRecord[2] & 0xFF));
        this.bounds[2] = (short)(this.boundsRecord[5] << 8 | (this.boundsRecord[4] & 0xFF));
        this.bounds[3] = (short)(this.boundsRecord[7] << 8 | (this.boundsRecord[6] & 0xFF));
        int x = (this.bounds[2] < 0) ? ((int)(this.bounds[2] + 256)) : this.bounds[2];
        int y = (this.bounds[3] < 0) ? ((int)(this.bounds[3] + 256)) : this.bounds[3];
        // Mirrors the left edge as getOriginX does, so a frame from -8 with width 16 covers -8 to
        // 8 either way.
        this.bounds[0] = (this.flipped[index] ? ((short)(-this.bounds[0] - x)) : this.bounds[0]);
        this.bounds[2] = (short)(this.bounds[0] + x);
        this.bounds[3] = (short)(this.bounds[1] + y);
        // Both branches apply one overlap test, the first in negated form. With a view 240 wide,
        // an entry at screen x 250 with left offset -8 starts at 242 and is hidden.
        if (this.visible[index]) {
            if (viewX + this.bounds[2] <= 0 || viewY + this.bounds[3] <= 0 || viewX + this.bounds[0] >= TileMap.getViewWidth() || viewY + this.bounds[1] >= TileMap.getViewHeight()) {
                this.visible[index] = false;
            }
        } else if (viewX + this.bounds[2] > 0 && viewY + this.bounds[3] > 0 && viewX + this.bounds[0] < TileMap.getViewWidth() && viewY + this.bounds[1] < TileMap.getViewHeight()) {
            this.visible[index] = true;
        } else {
            this.visible[index] = false;
        }
    }

    /**
     * Fills the given index and moves cursor just past it. frameTick -1 defers loading the header
     * and frame to the first advanceFrame, which also looks up partIndex then.
     */
    public final void insertEntry(int index, int posX, int posY, short type, byte group, byte frameDelay, boolean flip, String name, byte extra1, byte extra2, byte sequence, short id) {
        this.cursor = (short)index;
        this.ids[index] = id;
        this.posX[index] = posX;
        this.posY[index] = posY;
        this.group[index] = group;
        this.frameDelay[index] = (short)frameDelay;
        this.names[index] = name;
        this.slot[index] = SpriteCache.findSlotByType(type);
        this.types[index] = type;
        this.free[index] = false;
        this.flipped[index] = flip;
        this.visible[index] = true;
        this.attrA[index] = extra1;
        this.attrB[index] = extra2;
        this.frameTick[index] = -1;
        this.sequence[index] = sequence;
        this.partSlot[index] = (byte)SpriteCache.findSlotIndex(type);
        ++this.cursor;
    }

    /**
     * Searches for a free entry from cursor to the end, then once more from 0. With capacity 8,
     * cursor at 5, entries 5 to 7 used and entry 2 free, the first pass fails and the second
     * returns 2, leaving cursor at 3. It returns -1 when no entry is free.
     */
    public final int addToFreeSlot(int posX, int posY, short type, byte group, byte frameDelay, boolean flip, String name, byte extra1, byte extra2, byte sequence, short id) {
        boolean found = false;
        int index = 0;
        for (int j = 0; j < 2; ++j) {
            // A cursor at or beyond the last index starts over from 0, and that scan still reaches
            // the last index.
            this.cursor = this.cursor >= this.types.length - 1 ? 0 : this.cursor;
            for (int i = this.cursor; i < this.types.length; ++i) {
                if (this.free[i]) {
                    index = i;
                    found = true;
                    break;
                }
                ++this.cursor;
            }
            if (!found) {
                this.cursor = 0;
                continue;
            }
            this.cursor = (short)index;
            this.ids[index] = id;
            this.posX[index] = posX;
            this.posY[index] = posY;
            this.group[index] = group;
            this.frameDelay[index] = (short)frameDelay;
            this.names[index] = name;
            this.slot[index] = SpriteCache.findSlotByType(type);
            this.types[index] = type;
            this.free[index] = false;
            this.flipped[index] = flip;
            this.visible[index] = true;
            this.attrA[index] = extra1;
            this.attrB[index] = extra2;
            this.frameTick[index] = -1;
            this.sequence[index] = sequence;
            this.partSlot[index] = (byte)SpriteCache.findSlotIndex(type);
            ++this.cursor;
            break;
        }
        return found ? (this.cursor - 1) : -1;
    }

    public final void paintAll(Graphics g) {
        try {
            this.firstVisible = (this.alwaysFromStart ? 0 : this.firstVisible);
            boolean fill = false;
            for (int i = this.firstVisible; i < this.types.length; ++i) {
                // Free entries are skipped and their animation does not advance.
                if (this.free[i]) continue;
                advanceFrame(i);
                this.onUpdateItem(i);
                updateVisibility(i);
                if (!fill && this.visible[i]) {
                    this.firstVisible = i - this.scrollMargin < 0 ? 0 : i - this.scrollMargin;
                    fill = true;
                }
                // entries are ordered by x, so stop once past the right edge of the view
                if (!this.alwaysFromStart && !this.visible[i] && fill && this.posX[i] > TileMap.getViewX() + TileMap.getViewWidth()) {
                    return;
                }
                if (!this.visible[i]) continue;
                this.drawItem(g, i);
            }
        }
        catch (Exception e) {
            System.out.println("Paint Expection " + e);
        }
    }

    /**
     * Only the free flags and the two indices are reset; the other data stays until new entries
     * overwrite it.
     */
    public final void resetAll() {
        for (int i = 0; i < this.types.length; ++i) {
            this.free[i] = true;
        }
        this.resetCursor();
    }

    protected final void resetCursor() {
        this.cursor = 0;
        this.firstVisible = 0;
    }

    /**
     * Header layout: bytes 0 and 1 are the little-endian record offset, 2 the looping flag, 3 the
     * loop start frame, 4 the next sequence, 5 the chained flag, and 7 the frame count; byte 6 is
     * not read.
     */
    private final void loadHeader(int index) {
        this.headerBuffer = SpriteCache.getActionEntry(this.slot[index], this.sequence[index]);
        this.recordOffset[index] = (short)(this.headerBuffer[1] << 8 | (this.headerBuffer[0] & 0xFF));
        this.looping[index] = (this.headerBuffer[2] != 0);
        this.loopStart[index] = this.headerBuffer[3];
        this.nextSequence[index] = this.headerBuffer[4];
        this.chained[index] = (this.headerBuffer[5] != 0);
        this.frameCount[index] = (short)this.headerBuffer[7];
        this.frameTick[index] = 1;
    }

    private final void loadFrameData(int index) {
        // A frame record is twelve bytes: frame id, length in ticks, x and y step, then the x, y,
        // width and height of two boxes.
        this.frameBuffer = SpriteCache.readActionRecord(this.slot[index], this.frameIndex[index], this.recordOffset[index]);
        this.frameId[index] = this.frameBuffer[0];
        this.frameLength[index] = this.frameBuffer[1];
        this.stepX[index] = this.frameBuffer[2];
        this.stepY[index] = this.frameBuffer[3];
        this.boxX[index] = this.frameBuffer[4];
        this.boxY[index] = this.frameBuffer[5];
        this.boxWidth[index] = this.frameBuffer[6];
        this.boxHeight[index] = this.frameBuffer[7];
        this.secondBoxX[index] = this.frameBuffer[8];
        this.secondBoxY[index] = this.frameBuffer[9];
        this.secondBoxWidth[index] = this.frameBuffer[10];
        this.secondBoxHeight[index] = this.frameBuffer[11];
    }

    /**
     * Returns a new array of left, top, right and bottom without mirroring for flip: offsets -8
     * and -20 with size 16 by 20 give -8, -20, 8, 0.
     */
    public final short[] computeBounds(int index) {
        byte[] frameData = SpriteCache.getFrameRecord(this.slot[index], this.frameId[index]);
        short[] result = new short[4];
        result[0] = (short)(frameData[1] << 8 | (frameData[0] & 0xFF));
        result[1] = (short)(frameData[3] << 8 | (frameData[2] & 0xFF));
        result[2] = (short)(frameData[5] << 8 | (frameData[4] & 0xFF));
        result[3] = (short)(frameData[7] << 8 | (frameData[6] & 0xFF));
        int x = (result[2] < 0) ? ((int)(result[2] + 256)) : result[2];
        int y = (result[3] < 0) ? ((int)(result[3] + 256)) : result[3];
        result[2] = (short)(result[0] + x);
        result[3] = (short)(result[1] + y);
        return result;
    }
}
