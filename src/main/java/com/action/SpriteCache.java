/*
 * Holds sprite data for a fixed set of numbered slots in static arrays. Each slot keeps its part
 * images, a packed frame table read from a .frm resource and a packed action table read from a
 * .act resource, plus the type and file name it was loaded for. initSlots must run first to size
 * every array; loadCharacter then fills a slot, while removeCharacter, reloadCharacter and
 * releaseSprites empty slots, and type 1000 marks a slot as free. paintFrame decodes a frame's
 * parts and draws them through TileMap's screen mapping, creating memory-held part images on first
 * use, and paintActionParts picks frames for multi-part characters from the action tables. The
 * record getters hand out shared scratch arrays that the next call overwrites.
 */
package com.action;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteCache
{

    /**
     * Per slot, packed frame table built by loadFrames: bytes 0–1 hold the frame count (low byte
     * first), then 3 bytes per frame (2-byte offset, 1-byte part count), then each frame's 7-byte
     * parts followed by 8 trailing bytes.
     */
    private static byte a_Frame[][] = null;   //本身增加的下标对应[]->Frame
    /**
     * Per slot, packed action table built by loadActions: bytes 0–1 hold the action count, then 8
     * bytes per action (2-byte offset, 5 file bytes, frame count), then 12-byte frame records.
     */
    private static byte a_Action[][] = null;
    /**
     * Scratch buffer returned by getActionEntry; every call overwrites it, so a caller that keeps
     * values must copy them first.
     */
    private static byte a_Data[] = new byte[8];
    /**
     * Scratch buffer for one 12-byte action record from readActionRecord, reused on every call.
     */
    private static byte a_Temp[] = new byte[12];
    /**
     * Per slot, part images indexed by part number; for memory-held types the entries start null
     * and paintFrame creates them.
     */
    private static javax.microedition.lcdui.Image m_Img[][] = null;
    /**
     * Per slot, the position returned by ImageLoader.loadPiecesIntoMemory, or -1 when the images
     * were loaded directly; passed to ImageLoader.buildImage and clearSlot.
     */
    private static byte m_PosIndex[] = null;
    private static String FileName[] = null;  //对应a_Frame等的文件名;
    /**
     * Per slot, the type loaded there; 1000 means free, and 999 marks part slots that
     * findSlotByType never matches.
     */
    private static short m_SpriteType[] = null;
    private static byte a_Temp2[] = new byte[8];
    /**
     * Slots below this index survive releaseSprites(false).
     */
    private static int m_BaseSlot = 0;
    /**
     * Types whose images containsType reports as held in ImageLoader memory.
     */
    private static byte m_Type[] = null;
    /**
     * Head types searched by findSlotIndex; the position found indexes m_Name and m_PartMode.
     */
    private static short m_Mode[] = null;
    /**
     * Indexed [mode][part][state] to give a part's file name, compared against FileName by
     * refreshChangedSlots.
     */
    private static String m_Name[][][] = null;
    private static byte m_PosNum[][] = null;
    /**
     * Indexed [head type][state][part] to give each part's action number, -1 where the part is not
     * drawn.
     */
    private static byte m_PartIndex[][][] = null;
    /**
     * Indexed [head type][part] to give the slot holding that part's data.
     */
    private static byte m_PartMode[][] = null;

    public SpriteCache()
    {
    }

    /**
     * Allocates every per-slot array with slot_length entries and marks all slots free with type
     * 1000. Slots below BaseSlot form the base set that releaseSprites keeps when asked.
     */
    public static final void initSlots(int slot_length, int BaseSlot)
    {
        try
        {
            m_BaseSlot = BaseSlot;
            m_Img = new javax.microedition.lcdui.Image[slot_length][];
            m_PosIndex = new byte[slot_length];
            a_Frame = new byte[slot_length][];
            a_Action = new byte[slot_length][];
            FileName = new String[slot_length];
            m_SpriteType = new short[slot_length];
            for (int i = 0; i < m_SpriteType.length; i++)
            {
                m_SpriteType[i] = 1000;
            }
        }
        catch (Exception e)
        {
            System.out.println("NewSpriteTypeList Err: " + e.toString());
        }
    }

    /**
     * Frees slots from m_BaseSlot up, or every slot when isClearBase is true, resetting their type
     * to 1000 and giving memory-held images back to ImageLoader; it does nothing before initSlots.
     * Each call then requests garbage collection and sleeps 500 ms, even when no slot was in use.
     */
    public static final void releaseSprites(boolean isClearBase)
    {
        try
        {
            if (m_Img != null)
            {
                if (isClearBase == false)
                {
                    for (int i = m_BaseSlot; i < m_Img.length; i++)
                    {
                        a_Frame[i] = null;
                        a_Action[i] = null;
                        FileName[i] = null;
                        m_SpriteType[i] = 1000;

                        if (m_Img[i] != null)
                        {
                            for (int j = 0; j < m_Img[i].length; j++)
                            {
                                m_Img[i][j] = null;
                            }
                            m_Img[i] = null;
                            // Only memory-held slots have a position to give back; setting it to
                            // -1 afterwards keeps a later release from clearing the same position
                            // again.
                            if (m_PosIndex[i] != -1)
                            {
                                ImageLoader.clearSlot(m_PosIndex[i]);
                                m_PosIndex[i] = -1;
                            }
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < m_Img.length; i++)
                    {
                        a_Frame[i] = null;
                        a_Action[i] = null;
                        FileName[i] = null;
                        m_SpriteType[i] = 1000;

                        if (m_Img[i] != null)
                        {
                            for (int j = 0; j < m_Img[i].length; j++)
                            {
                                m_Img[i][j] = null;
                            }
                            m_Img[i] = null;

                            if (m_PosIndex[i] != -1)
                            {
                                ImageLoader.clearSlot(m_PosIndex[i]);
                                m_PosIndex[i] = -1;
                            }
                        }
                    }
                }
                System.gc();
                Thread.sleep(500);
            }
        }
        catch (Exception e)
        {
            System.out.println("DestoryCharacterData Err: " + e.toString());
        }
    }

    /**
     * Fills slot a_Index for type unless some slot already holds that type, and refuses a slot
     * whose images are still set. Type 999 is never found by findSlotByType, so loads of that type
     * always proceed. Errors are printed rather than thrown.
     */
    public static final void loadCharacter(short type, String fileName, int a_Index)
    {
        try
        {
            if (findSlotByType(type) == -1)
            {
                if (m_Img[a_Index] != null)
                {
                    System.out.println("LoadCharacterData Err: SpriteImg[" + a_Index + "] is not empty");

                }
                else
                {
                    if (containsType(type))//判断是否为特殊Type之一 需要写入内存
                    {
                        // temp[0] is the ImageLoader position and temp[1] the part count; the
                        // Image array stays empty so paintFrame builds each part on its first
                        // draw.
                        int[] temp = ImageLoader.loadPiecesIntoMemory( "/da/" + fileName + ".dat");
                        m_Img[a_Index] = new javax.microedition.lcdui.Image[temp[1]];
                        m_PosIndex[a_Index] = (byte) temp[0];
                        System.out.println("Load Image into memory, Count=" + temp[1] + " ,Position Index=" + temp[0] + " ,a_Index=" + a_Index);
                    }
                    else
                    {
                        m_Img[a_Index] = ImageLoader.loadImagePieces( "/da/" + fileName + ".dat");
                        m_PosIndex[a_Index] = -1;
                    }

                    a_Frame[a_Index] = loadFrames( "/sp/" + fileName + ".frm");
                    a_Action[a_Index] = loadActions( "/sp/" + fileName + ".act");

                    // Type and name are set last, so a slot only becomes findable by type once all
                    // the loads above have returned.
                    FileName[a_Index] = fileName;
                    m_SpriteType[a_Index] = type;
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("LoadCharacterData Err" + ex.toString() + "FileName: " + fileName);

        }
    }

    /**
     * removeCharacter runs first so the non-empty slot check in loadCharacter passes; the load is
     * still skipped if another slot already holds type.
     */
    public static final void reloadCharacter(short type, String fileName, int a_Index)
    {
        removeCharacter(a_Index);
        loadCharacter(type, fileName, a_Index);
    }

    /**
     * Empties one slot that has images and frees it with type 1000; a slot without images is left
     * untouched. Memory-held images go back to ImageLoader, then garbage collection and a 500 ms
     * sleep follow.
     */
    public static final void removeCharacter(int a_Index)
    {
        try
        {
            if (m_Img[a_Index] != null)
            {
                a_Frame[a_Index] = null;
                a_Action[a_Index] = null;

                FileName[a_Index] = null;
                m_SpriteType[a_Index] = 1000;

                for (int j = 0; j < m_Img[a_Index].length; j++)
                {
                    m_Img[a_Index][j] = null;
                }
                m_Img[a_Index] = null;

                if (m_PosIndex[a_Index] != -1)
                {
                    ImageLoader.clearSlot(m_PosIndex[a_Index]);
                }

                System.gc();
                Thread.sleep(500);
            }
        }
        catch (Exception ex)
        {
            System.out.println("RemoveCharacterData Err" + ex.toString());
        }
    }

    public static final int getBaseIndex()
    {
        return m_BaseSlot;
    }

    /**
     * Requires initSlots to have run.
     */
    public static final int getSlotCount()
    {
        return m_Img.length;
    }

    protected static final short getSpriteType(int a_Index)
    {
        return m_SpriteType[a_Index];
    }

    /**
     * Returns the first slot at or after a_Offset whose type is 1000, or -1; e.g. with types {5,
     * 1000, 1000} and offset 0 it returns 1.
     */
    protected static final int findFreeSlot(int a_Offset)
    {
        int a_Index = -1;

        for (int i = a_Offset; i < m_Img.length; i++)
        {
            if (m_SpriteType[i] == 1000)
            {
                a_Index = i;
                break;
            }
        }
        return a_Index;
    }

    /**
     * Linear search returning the lowest slot holding type, or -1. The result is narrowed to byte,
     * so slot indexes are expected below 128, and 999 never matches so part slots stay anonymous.
     */
    public static final byte findSlotByType(short type)
    {
        byte index = -1;

        for (int i = 0; i < m_SpriteType.length; i++)
        {
            if ((m_SpriteType[i] == type) && (m_SpriteType[i] != 999))
            {
                index = (byte) i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns one action's 8-byte header in the shared a_Data buffer: bytes 0–1 its offset into
     * the slot's action table (low byte first), bytes 2–6 the five bytes copied from the file,
     * byte 7 its frame count. Decoding and re-encoding the offset reproduces the same two bytes.
     */
    protected static final byte[] getActionEntry(int actionIndex, int action)
    {
        short dataIndex = (short) (0x00ff & a_Action[actionIndex][2 + (action * 8)] | a_Action[actionIndex][2 + (action * 8) + 1] << 8);

        a_Data[0] = (byte) (0x00ff & (dataIndex << 8) >> 8);
        a_Data[1] = (byte) (0x00ff & dataIndex >> 8);
        System.arraycopy(a_Action[actionIndex], 2 + (action * 8) + 2, a_Data, 2, 6);

        return a_Data;
    }

    /**
     * dataIndex is the action's offset, as in getActionEntry, and action picks the 12-byte record:
     * offset 50 and record 2 copy bytes 74–85 into a_Temp.
     */
    protected static final byte[] readActionRecord(int actionIndex, int action, short dataIndex)
    {
        System.arraycopy(a_Action[actionIndex], (short) (dataIndex + (action * 12)), a_Temp, 0, 12);
        return a_Temp;
    }

    /**
     * Returns, in the shared a_Temp2 buffer, the 8 bytes that follow a frame's part list: a frame
     * at offset 40 with 3 parts has bytes 61–68 copied.
     */
    protected static final byte[] getFrameRecord(int frameIndex, int frame)
    {
        // Frame numbers arrive as signed bytes; adding 256 maps -1..-128 to 255..128.
        if (frame < 0)
        {
            frame += 256;
        }
        short dataIndex = (short) (0x00ff & a_Frame[frameIndex][2 + (frame * 3)] | a_Frame[frameIndex][2 + (frame * 3) + 1] << 8);
        byte partCount = a_Frame[frameIndex][2 + (frame * 3) + 2];
        System.arraycopy(a_Frame[frameIndex], dataIndex + (partCount * 7), a_Temp2, 0, 8);

        return a_Temp2;
    }

    /**
     * Draws one frame of slot frameIndex anchored at world position (x, y). Each 7-byte part gives
     * a part image number, signed x and y offsets (low byte first) and a transform code. With turn
     * set, the frame is mirrored about the anchor's x and each transform code is swapped for its
     * horizontal mirror. Parts wholly outside the view are skipped, and codes other than 0–3 draw
     * nothing.
     */
    protected static final void paintFrame(Graphics g, int x, int y, int frameIndex, int frame, boolean turn)
    {
        short d_x = TileMap.toScreenX(x);
        short d_y = TileMap.toScreenY(y);
        if (frame < 0)
        {
            frame += 256;
        }
        short dataIndex = (short) (0x00ff & a_Frame[frameIndex][2 + (frame * 3)] | a_Frame[frameIndex][2 + (frame * 3) + 1] << 8);
        short partCount = (short) a_Frame[frameIndex][2 + (frame * 3) + 2];

        // The clip is reset to the whole view on each call, so a caller's earlier clip does not
        // carry over.
        g.setClip(0, 0, TileMap.getViewWidth(), TileMap.getViewHeight());
        for (int i = 0; i < partCount; i++)
        {
            short partIndex = (short) (0x00ff & a_Frame[frameIndex][dataIndex + (i * 7)] | a_Frame[frameIndex][dataIndex + (i * 7) + 1] << 8);
            short off_x = (short) (0x00ff & a_Frame[frameIndex][dataIndex + (i * 7) + 2] | a_Frame[frameIndex][dataIndex + (i * 7) + 3] << 8);
            short off_y = (short) (0x00ff & a_Frame[frameIndex][dataIndex + (i * 7) + 4] | a_Frame[frameIndex][dataIndex + (i * 7) + 5] << 8);

            short transformId = (short) a_Frame[frameIndex][dataIndex + (i * 7) + 6];

            // Memory-held slots start with null images; the image created here is kept for later
            // draws.
            if (m_Img[frameIndex][partIndex] == null)
            {
                m_Img[frameIndex][partIndex] = ImageLoader.buildImage(m_PosIndex[frameIndex], partIndex);
            }
            if (turn == true)
            {
                // Mirroring places the part on the other side of the anchor: with anchor 100,
                // offset 10 and width 20 it covers 70–90 instead of 110–130.
                int x_ = d_x - off_x - m_Img[frameIndex][partIndex].getWidth();
                int y_ = d_y + off_y;
                int w = m_Img[frameIndex][partIndex].getWidth();
                int h = m_Img[frameIndex][partIndex].getHeight();
                // Draws only parts whose box touches the view area.
                if ((x_ + w >= 0) && (x_ <= TileMap.getViewWidth()) && (y_ + h >= 0) && (y_ <= TileMap.getViewHeight()))
                {
                    switch (transformId)
                    {
                        case 0:
                            g.drawRegion(m_Img[frameIndex][partIndex], 0, 0, w, h, Sprite.TRANS_MIRROR, x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            g.drawImage(m_Img[frameIndex][partIndex], x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2:
                            g.drawRegion(m_Img[frameIndex][partIndex], 0, 0, w, h, Sprite.TRANS_ROT180, x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3:
                            g.drawRegion(m_Img[frameIndex][partIndex], 0, 0, w, h, Sprite.TRANS_MIRROR_ROT180, x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
            }
            else
            {
                int x_ = d_x + off_x;
                int y_ = d_y + off_y;
                int w = m_Img[frameIndex][partIndex].getWidth();
                int h = m_Img[frameIndex][partIndex].getHeight();
                if ((x_ + w >= 0) && (x_ <= TileMap.getViewWidth()) && (y_ + h >= 0) && (y_ <= TileMap.getViewHeight()))
                {
                    switch (transformId)
                    {
                        case 0:
                            g.drawImage(m_Img[frameIndex][partIndex], x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            g.drawRegion(m_Img[frameIndex][partIndex], 0, 0, w, h, Sprite.TRANS_MIRROR, x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2:
                            g.drawRegion(m_Img[frameIndex][partIndex], 0, 0, w, h, Sprite.TRANS_MIRROR_ROT180, x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3:
                            g.drawRegion(m_Img[frameIndex][partIndex], 0, 0, w, h, Sprite.TRANS_ROT180, x_, y_, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws from whichever slot holds type; if none does, the -1 index makes paintFrame throw, and
     * the exception reaches the caller.
     */
    public static final void paintFrameByType(Graphics g, int x, int y, short type, int frame, boolean turn)
    {
        paintFrame(g, x, y, findSlotByType(type), frame, turn);
    }

    /**
     * Reads a .frm resource in two passes: the first only sums sizes so the table can be allocated
     * at its exact length, the second copies the data and writes each frame's offset. After 20
     * skipped header bytes the file holds a 2-byte frame count, then per frame a part count byte
     * followed by 8 + 7 × parts bytes, stored as-is. On error the message is printed and null or a
     * partly filled table is returned.
     */
    protected static final byte[] loadFrames(String FileRes)
    {
        byte data_a[] = null;
        byte[] Info = new byte[2];
        try
        {
            Object clazz;

            InputStream is_count;
            DataInputStream is;
            //计算占用空间

            int skipCount;
            int readCount;
            short headerSpace;

            short offset;
            short M_Count;
            short FrameCount;
            short M_Data;

            short Action_val;

            clazz = new Object();
            is_count = clazz.getClass().getResourceAsStream(FileRes);
            is_count.skip(20);
            Info[0] = (byte) is_count.read();
            Info[1] = (byte) is_count.read();
            M_Count = (short) ((Info[1] << 8) | (0x000000ff & (int) Info[0]));
            // E.g. two frames with 1 and 3 parts give 2 + 6 = 8 index bytes, then 15 and 29 data
            // bytes, 52 in all, with the frames at offsets 8 and 23.
            headerSpace = (short) (2 + M_Count * 3);
            skipCount = 0;
            for (int i = 0; i < M_Count; i++)
            {
                FrameCount = (short) is_count.read();
                skipCount = 8 + FrameCount * 7;
                headerSpace += skipCount;
                is_count.skip(skipCount);
            }
            is_count.close();
            System.gc();

            is = new DataInputStream(clazz.getClass().getResourceAsStream(FileRes));

            data_a = new byte[headerSpace];
            is.skip(20);
            Info[0] = (byte) is.read();
            Info[1] = (byte) is.read();
            Action_val = (short) ((Info[1] << 8) | (0x000000ff & (int) Info[0]));
            data_a[0] = Info[0];
            data_a[1] = Info[1];

            // Frame data starts right after the 3-byte index entries.
            offset = (short) (2 + Action_val * 3);
            for (int i = 0; i < Action_val; i++)
            {
                M_Data = (short) is.read();
                data_a[2 + (i * 3)] = (byte) (0x00ff & (offset << 8) >> 8);
                data_a[2 + (i * 3) + 1] = (byte) (0x00ff & offset >> 8);
                data_a[2 + (i * 3) + 2] = (byte) M_Data;
                readCount = 8 + M_Data * 7;
                is.readFully(data_a, offset, readCount);
                offset += readCount;
            }
            is.close();
            System.gc();
        }
        catch (Exception ex)
        {
            System.out.println("LoadFrames Err: " + ex.toString() + FileRes);
        }

        return data_a;
    }

    /**
     * Builds the action table in the same two-pass way as loadFrames. After a 20-byte header and a
     * 2-byte count, each action in the file has 20 skipped bytes, a frame count byte, 5 header
     * bytes and 22 bytes per frame; in the table each action gets 8 index bytes and 12 bytes per
     * frame.
     */
    protected static final byte[] loadActions(String FileRes)
    {
        byte data_a[] = null;
        byte[] Info = new byte[2];
        try
        {
            Object clazz;
            InputStream is_count;
            DataInputStream is;

            short headerSpace;
            int skipCount;
            short offset;
            short m_FrameCount;
            short a_Action;

            clazz = new Object();
            is_count = clazz.getClass().getResourceAsStream(FileRes);
            //节约空间 提前获取空间
            is_count.skip(20);
            Info[0] = (byte) is_count.read();
            Info[1] = (byte) is_count.read();
            a_Action = (short) ((Info[1] << 8) | (0x000000ff & (int) Info[0]));
            // E.g. one action with 4 frames needs 2 + 8 + 48 = 58 bytes, and the sizing pass skips
            // 4 × 22 + 5 = 93 bytes after its count byte.
            headerSpace = (short) (2 + a_Action * 8);
            for (int i = 0; i < a_Action; i++)
            {
                is_count.skip(20);
                m_FrameCount = (short) is_count.read();
                headerSpace += m_FrameCount * 12;
                skipCount = (m_FrameCount * 22) + 5;
                is_count.skip(skipCount);
            }
            is_count.close();
            System.gc();
            is = new DataInputStream(clazz.getClass().getResourceAsStream(FileRes));
            data_a = new byte[headerSpace];
            is.skip(20);
            Info[0] = (byte) is.read();
            Info[1] = (byte) is.read();
            a_Action = (short) ((Info[1] << 8) | (0x000000ff & (int) Info[0]));


            data_a[0] = Info[0];
            data_a[1] = Info[1];

            offset = (short) (2 + 8 * a_Action);
            for (int i = 0; i < a_Action; i++)
            {
                is.skip(20);
                m_FrameCount = (short) is.read();
                data_a[2 + (i * 8)] = (byte) (0x00ff & (offset << 8) >> 8);
                data_a[2 + (i * 8) + 1] = (byte) (0x00ff & offset >> 8);
                is.readFully(data_a, 2 + (i * 8) + 2, 5);
                data_a[2 + (i * 8) + 7] = (byte) m_FrameCount;
                // Each 22-byte file record shrinks to 12: file bytes 0–2 are kept, then only the
                // even ones from 4 to 20, while 3, 5, …, 21 are read and dropped.
                for (int j = 0; j < m_FrameCount; j++)
                {
                    data_a[offset + (j * 12)] = (byte) is.read();
                    data_a[offset + (j * 12) + 1] = (byte) is.read();
                    data_a[offset + (j * 12) + 2] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 3] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 4] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 5] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 6] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 7] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 8] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 9] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 10] = (byte) is.read();
                    is.read();
                    data_a[offset + (j * 12) + 11] = (byte) is.read();
                    is.read();
                }
                offset += m_FrameCount * 12;
            }
            is.close();
        }
        catch (Exception ex)
        {
            System.out.println("LoadAction Err: " + ex.toString() + FileRes);
        }

        return data_a;
    }

    /**
     * For the part set found by Head_type, compares each part's file name for its new state with
     * the name loaded in that part's slot, and reloads the slot as type 999 where they differ; an
     * unknown Head_type does nothing. The test uses != on String references, so only the identical
     * String object counts as unchanged.
     */
    public static final void refreshChangedSlots(short Head_type, byte[] state)
    {
        int index = findSlotIndex(Head_type);
        if (index == -1)
        {
            return;
        }
        for (int i = 0; i < state.length; i++)
        {
            if (m_Name[index][i][state[i]] != FileName[m_PartMode[index][i]])
            {
                System.out.println("" + i + "Change!");
                reloadCharacter((short) 999, m_Name[index][i][state[i]], m_PartMode[index][i]);
            }
            else
            {
                System.out.println("" + i + "not Change");
            }
        }
    }

    /**
     * Position of Head_type in m_Mode, or -1 when it is absent or m_Mode is null.
     */
    protected static final int findSlotIndex(short Head_type)
    {
        int index = -1;
        if (m_Mode != null)
        {
            for (int i = 0; i < m_Mode.length; i++)
            {
                if (m_Mode[i] == Head_type)
                {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * First position in m_PosNum[posnum] holding picstate, or -1.
     */
    protected static final int findIndexOf(byte posnum, byte picstate)
    {

        int index = -1;
        for (int i = 0; i < m_PosNum[posnum].length; i++)
        {
            if (m_PosNum[posnum][i] == picstate)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * For each part that has an action number in this state, reads where that action's records
     * start in the part's slot, takes record actionNum and draws the frame named by its first byte
     * at the same position and facing. E.g. an action offset of 30 with actionNum 1 reads byte 42.
     */
    protected static final void paintActionParts(Graphics g, byte Head_type, byte state,
            int iPosX, int iPosY, int Actstate, int actionNum, boolean turn)
    {

        for (int i = 0; i < m_PartIndex[Head_type][state].length; i++)
        {
            if (m_PartIndex[Head_type][state][i] > -1)
            {
                byte Part_type = m_PartMode[Head_type][i];
                int startp = 2 + m_PartIndex[Head_type][state][i] * 8;
                short a_dataIndex = (short) (0x00ff & a_Action[Part_type][startp] | a_Action[Part_type][startp + 1] << 8);
                short dataIndex = (short) (a_dataIndex + (actionNum * 12));

                paintFrame(g, iPosX, iPosY, Part_type, ((int) a_Action[Part_type][dataIndex]), turn);
            }
        }
    }

    //判断type是否为特殊的。 需要存储到内存中

    static private boolean containsType(short type)
    {
        // Returns true on the first match in m_Type; a null list means no type is memory-held.
        boolean isContain = false;
        if (null != m_Type)
        {
            for (int i = 0; i < m_Type.length; i++)
            {
                if (m_Type[i] == type)
                {
                    isContain = true;
                    return isContain;
                }
            }
        }
        return isContain;
    }
}
