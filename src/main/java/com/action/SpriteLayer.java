/*
 * Collects the sprites to draw in one frame into horizontal screen bands and paints them in depth
 * order. insertEntry picks a band from the entry's screen y and, when asked, keeps that band
 * ordered by world y across parallel arrays that share one index per entry. paintVisible then
 * draws the bands top to bottom through SpriteCache and empties them, so entries are inserted
 * again every frame. paintExtra and paintExtraAll are per-entry hooks for subclasses.
 */
package com.action;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer {
    private short xs[][];
    private short ys[][];
    private int m_LayerCount = 0;
    private short[][] ids;
    private byte[][] types;
    private int capacity;
    private short[][] depths;
    private boolean[][] flips;
    private byte[][] frames;
    /**
     * Per band, the index of the last entry; -1 means empty.
     */
    private int[] count;
    private byte[][] axtypes;
    private short[][] axtimes;
    private short[][] axids;
    /**
     * Counts loop steps in insertEntry since the last paintVisible, which resets it.
     */
    public int paintcount = 0;


    /**
     * Each of layer_count bands holds up to item_size entries; capacity is the screen-y range
     * split evenly among the bands.
     */
    public SpriteLayer( int layer_count,int item_size,int sprite_length,int capacity) {
        m_LayerCount = layer_count;
        this.ids = new short[m_LayerCount][item_size];
        this.types = new byte[m_LayerCount][item_size];
        this.xs = new short[m_LayerCount][item_size];
        this.ys = new short[m_LayerCount][item_size];

        this.depths = new short[m_LayerCount][item_size];
        this.flips = new boolean[m_LayerCount][item_size];
        this.frames = new byte[m_LayerCount][item_size];
        this.axids = new short[m_LayerCount][item_size];
        this.axtypes = new byte[m_LayerCount][item_size];
        this.axtimes = new short[m_LayerCount][item_size];

        this.count = new int[m_LayerCount];
        this.capacity = capacity;
        resetCounts();
    }

    public final void resetCounts() {
        for (int i = 0; i < m_LayerCount; i++) {
            count[i] = -1;
        }
    }

    public final short getId(int Layer_no, int index) {
        return ids[Layer_no][index];
    }

    public final byte getType(int Layer_no, int index) {
        return types[Layer_no][index];
    }

    /**
     * Adds one entry to the band for its screen y. sprite_type is stored as the SpriteCache slot
     * and depth as the frame number that paintVisible draws, while ax_type, ax_act and ax_id feed
     * paintActionParts. An entry past item_size throws inside the try and the empty catch drops it
     * without notice.
     */
    public final void insertEntry(boolean sort, byte _type, short _id, short x, short y, short depth,
                                  byte sprite_type, boolean filp, byte ax_type, byte ax_act, short ax_id) {
        boolean ifAdd = false;
        int m_Y = TileMap.toScreenY(y);
        try {
            // E.g. 4 bands over capacity 320: screen y 100 gives 100 × 4 / 320 = band 1, negative
            // y goes to band 0 and y of 320 or more to band 3.
            int l_Y = m_Y < 0 ? 0 : m_Y * m_LayerCount / capacity;
            int layer_no = m_Y >= capacity ? m_LayerCount - 1 : l_Y;
            // Sorted insertion keeps world y ascending, with equal y placed after existing
            // entries: if y is not below the band's last entry it is appended, otherwise it goes
            // before the first larger y and later entries shift up one place.
            if (sort == true) {
                for (int i = 0; i <= count[layer_no]; i++) {
                    paintcount++;
                    if (y >= ys[layer_no][count[layer_no]]) {
                        ifAdd = false;
                    } else if (y < ys[layer_no][i]) {
                        ifAdd = true;
                        count[layer_no]++;
                        for (int j = count[layer_no]; j > i; j--) {
                            paintcount++;
                            xs[layer_no][j] = xs[layer_no][j - 1];
                            ys[layer_no][j] = ys[layer_no][j - 1];
                            depths[layer_no][j] = depths[layer_no][j - 1];
                            flips[layer_no][j] = flips[layer_no][j - 1];
                            frames[layer_no][j] = frames[layer_no][j - 1];
                            types[layer_no][j] = types[layer_no][j - 1];
                            ids[layer_no][j] = ids[layer_no][j - 1];
                            //----------------------------------
                            axtypes[layer_no][j] = axtypes[layer_no][j - 1];
                            axtimes[layer_no][j] = axtimes[layer_no][j - 1];
                            axids[layer_no][j] = axids[layer_no][j - 1];
                        }
                        xs[layer_no][i] = x;
                        ys[layer_no][i] = y;
                        depths[layer_no][i] = depth;
                        flips[layer_no][i] = filp;
                        frames[layer_no][i] = sprite_type;
                        types[layer_no][i] = _type;
                        ids[layer_no][i] = _id;
                        //------------------------------------------
                        axtypes[layer_no][i] = ax_type;
                        axtimes[layer_no][i] = ax_act;
                        axids[layer_no][i] = ax_id;
                        break;
                    }
                }
            }
            // Appends at count + 1 when unsorted, when the band was empty, or when y is not below
            // the band's last entry.
            if (!ifAdd) {
                xs[layer_no][count[layer_no] + 1] = x;
                ys[layer_no][count[layer_no] + 1] = y;
                depths[layer_no][count[layer_no] + 1] = depth;
                flips[layer_no][count[layer_no] + 1] = filp;
                frames[layer_no][count[layer_no] + 1] = sprite_type;
                types[layer_no][count[layer_no] + 1] = _type;
                ids[layer_no][count[layer_no] + 1] = _id;
                //----------------------------------------------------
                axtypes[layer_no][count[layer_no] + 1] = ax_type;
                axtimes[layer_no][count[layer_no] + 1] = ax_act;
                axids[layer_no][count[layer_no] + 1] = ax_id;
                count[layer_no]++;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws bands from 0 upward and each band in stored order, so with sorted insertion lower
     * entries cover higher ones. Each entry draws its frame, then its action parts when neither ax
     * value is -1, then paintExtra. Each band is emptied once drawn, and an exception stops
     * painting and is printed.
     */
    public final void paintVisible(Graphics g) {

        try {
            for (int i = 0; i < m_LayerCount; i++) {

                for (int j = 0; j <= count[i]; j++) {
                    SpriteCache.paintFrame(g, xs[i][j], ys[i][j], frames[i][j], depths[i][j], flips[i][j]);
                    if (axtypes[i][j] > -1 && axtimes[i][j] > -1) {

                        SpriteCache.paintActionParts(g, axtypes[i][j], (byte) axtimes[i][j], xs[i][j], ys[i][j], frames[i][j], axids[i][j], flips[i][j]);
                    }
                    paintExtra(g, i, j);
                }

                count[i] = -1;
            }
            paintcount = 0;
        } catch (Exception ex1) {
            System.out.println("Layer PaintVisible Expection " + ex1);
        }
    }

    /**
     * Hook run after each entry is drawn; i is the band and j the entry index, usable with getId
     * and getType.
     */
    public void paintExtra(Graphics g, int i, int j) {
    }

    /**
     * Visits every stored entry through paintExtraAll without drawing or emptying bands;
     * paintVisible empties them, so this reaches entries only when called before it.
     */
    public final void paintAll(Graphics g) {


        for (int i = 0; i < m_LayerCount; i++) {

            for (int j = 0; j <= count[i]; j++) {
                paintExtraAll(g, i, j);
            }
        }
    }


    public void paintExtraAll(Graphics g, int i, int j) {
    }
}
