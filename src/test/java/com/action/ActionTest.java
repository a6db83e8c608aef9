/*
 * Each test drives one library part directly: pieces decoded into an image slot and built into an
 * image, a layer entry placed by its screen row, and map objects read from a .mob file named
 * through reflection.
 */
package com.action;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameTest;

/** Pieces, layers and map objects, with the game's palette and sprites loaded at the title. */
public class ActionTest extends GameTest {

    @Test
    public void piecesWiderThan127LoadIntoMemoryAndBuild() {
        // The asserted image is 200 x 2, wider than 127, the largest signed byte value.
        int[] loaded = ImageLoader.loadPiecesIntoMemory("/da/wide.dat");
        assertEquals("a free slot", 0, loaded[0]);
        assertEquals(1, loaded[1]);
        Image image = ImageLoader.buildImage(loaded[0], 0);
        assertEquals(200, image.getWidth());
        assertEquals(2, image.getHeight());
        // Freeing the slot keeps slot 0 free for anything that later expects it.
        ImageLoader.clearSlot(loaded[0]);
    }

    @Test
    public void anEntryNearTheBottomGoesToTheLastLayer() {
        // 322 rows in 4 layers: screen row 321 is below 3 * 80 rows but above the capacity
        SpriteLayer layer = new SpriteLayer(4, 8, 0, 322);
        // Subtracting toScreenY(0) is meant to put the entry at screen row 321 whatever the camera
        // offset is.
        layer.insertEntry(false, (byte) 7, (short) 5, (short) 0, (short) (321 - TileMap.toScreenY(0)), (short) 0, (byte) 0, false, (byte) -1, (byte) -1, (short) 0);
        assertEquals(7, layer.getType(3, 0));
        assertEquals(5, layer.getId(3, 0));
    }

    @Test
    public void anObjectsFlagKeepsItsHighByte() throws Exception {
        // The private static file name is replaced so that loadObjects reads flag.mob.
        Field mob = TileMap.class.getDeclaredField("mobFileName");
        mob.setAccessible(true);
        mob.set(null, "flag.mob");
        SpriteList[] kinds = new SpriteList[3];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = new SpriteList();
            kinds[i].allocate(4, (byte) i);
        }
        TileMap.loadObjects(kinds[0], kinds[1], kinds[2]);
        // 0x0102 passes only if the loaded value keeps its high byte 0x01 and is not cut to one
        // byte.
        assertEquals(0x0102, kinds[0].getFrameDelay(0));
    }
}
