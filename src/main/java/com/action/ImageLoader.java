/*
 * Loads indexed-colour sprite graphics from bundled resources and turns them into MIDP images.
 * loadPalette has to run first, because every decoder looks up colours in the shared palettes
 * table. loadImagePieces decodes a whole piece file into images at once. loadPiecesIntoMemory
 * instead keeps the raw pixel indices in one of forty slots, so buildImage can later create the
 * image of a single piece. clearSlot empties a slot, and findFreeSlot hands the lowest empty one
 * to loadPiecesIntoMemory through currentSlot.
 */
package com.action;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    
    /**
     * Packed ARGB colours, indexed by palette number and then by colour index; each loadPalette
     * call replaces the whole table.
     */
    private static int[][] palettes;
    /**
     * Pieces indexed by slot and then by piece; each is a three-byte header of palette type, width
     * and height, followed by one colour index per pixel.
     */
    private static byte[][][] pieces;
    private static int currentSlot;
    
    static {
        ImageLoader.currentSlot = 0;
        // one slot per sprite slot of SpriteCache.initSlots
        ImageLoader.pieces = new byte[40][][];
    }
    
    /**
     * Picks the lowest slot that holds no pieces; when all forty are filled, currentSlot ends as
     * -1.
     */
    protected static final void findFreeSlot() {
        ImageLoader.currentSlot = -1;
        for (int i = 0; i < ImageLoader.pieces.length; ++i) {
            if (ImageLoader.pieces[i] == null) {
                ImageLoader.currentSlot = i;
                break;
            }
        }
    }
    
    /**
     * Drops each piece and then the slot itself, so findFreeSlot can hand the slot out again; an
     * already empty slot is left alone.
     */
    protected static final void clearSlot(int slot) {
        if (ImageLoader.pieces[slot] == null) {
            return;
        }
        for (int i = 0; i < ImageLoader.pieces[slot].length; ++i) {
            ImageLoader.pieces[slot][i] = null;
        }
        ImageLoader.pieces[slot] = null;
    }
    
    /**
     * The file holds a palette count byte, then for each palette a colour count byte and that many
     * red, green, blue byte triples. Any exception, including a missing resource, is caught and
     * printed, and palettes keeps whatever was built before it.
     */
    public static final void loadPalette(String fileName) {
        int parColorNum = 0;
        final short[] c = new short[4];
        try {
            final Object obj = new Object();
            final InputStream is = obj.getClass().getResourceAsStream("/da/" + fileName);
            final byte count = (byte)is.read();
            ImageLoader.palettes = new int[count][];
            for (int i = 0; i < count; ++i) {
                final byte iColorNum = (byte)is.read();
                // a stored colour count of 0 stands for 256
                parColorNum = ((iColorNum == 0) ? 256 : (iColorNum & 0xFF));
                ImageLoader.palettes[i] = new int[parColorNum];
                for (int j = 0; j < parColorNum; ++j) {
                    c[0] = 255;
                    c[1] = (short)is.read();
                    c[2] = (short)is.read();
                    c[3] = (short)is.read();
                    // pure magenta is the transparent colour
                    if (c[1] == 255 && c[2] == 0 && c[3] == 255) {
                        c[0] = 0;
                    }
                    // Packs alpha, red, green and blue into one int, so the triple 10, 20, 30
                    // becomes 0xFF0A141E and the magenta triple becomes 0x00FF00FF.
                    ImageLoader.palettes[i][j] = c[0] << 24 | c[1] << 16 | c[2] << 8 | (c[3] & 0xFF);
                }
            }
            is.close();
        }
        catch (Exception e) {
            System.out.println("LoadPlte Err: " + e.toString() + ", File Name=" + fileName);
        }
    }
    
    /**
     * Reads a piece count, then for each piece a width byte, a height byte, a palette type byte
     * and one colour index byte per pixel. On failure the result is null or only partly filled.
     */
    protected static final Image[] loadImagePieces(String fileName) {
        final byte[] pieceNum = new byte[2];
        Image[] images = null;
        try {
            final Object obj = new Object();
            final InputStream is = obj.getClass().getResourceAsStream(fileName);
            pieceNum[0] = (byte)is.read();
            pieceNum[1] = (byte)is.read();
            // The count is little-endian: bytes 0x2C then 0x01 give 0x012C, which is 300 pieces.
            final short pieceNum2 = (short)(pieceNum[1] << 8 | (pieceNum[0] & 0xFF));
            images = new Image[pieceNum2];
            for (int i = 0; i < pieceNum2; ++i) {
                short i_width = (short)is.read();
                if (i_width < 0) {
                    i_width += 256;
                }
                short i_height = (short)is.read();
                if (i_height < 0) {
                    i_height += 256;
                }
                final byte colorType = (byte)is.read();
                // The palette number sits above the lowest bit, so types 4 and 5 both use palette
                // 2.
                final int paletteIndex = colorType >> 1;
                final int[] rgbData = new int[i_width * i_height];
                for (int j = 0; j < rgbData.length; ++j) {
                    rgbData[j] = ImageLoader.palettes[paletteIndex][is.read()];
                }
                images[i] = Image.createRGBImage(rgbData, i_width, i_height, true);
            }
            is.close();
        }
        catch (Exception e) {
            System.out.println("LoadImagePiecesFile Err: " + e.toString() + ", File Name=" + fileName);
        }
        return images;
    }
    
    /**
     * Reads the same layout as loadImagePieces but keeps the pixel indices in a slot instead of
     * building images. It returns the slot and the piece count, which buildImage needs together
     * with a piece index.
     */
    protected static final int[] loadPiecesIntoMemory(String fileName) {
        final byte[] pieceSize = new byte[2];
        short pieceNum = 0;
        final int[] result = new int[2];
        try {
            findFreeSlot();
            final Object obj = new Object();
            final InputStream is = obj.getClass().getResourceAsStream(fileName);
            pieceSize[0] = (byte)is.read();
            pieceSize[1] = (byte)is.read();
            pieceNum = (short)(pieceSize[1] << 8 | (pieceSize[0] & 0xFF));
            ImageLoader.pieces[ImageLoader.currentSlot] = new byte[pieceNum][];
            for (int i = 0; i < pieceNum; ++i) {
                final byte width = (byte)is.read();
                final byte height = (byte)is.read();
                final byte palette = (byte)is.read();
                short i_paletteIndex = 0;
                // The three extra bytes hold the header in front of the pixels, so a 16 by 8 piece
                // takes 131 bytes.
                final int i_size = (width & 0xFF) * (height & 0xFF) + 3;
                ImageLoader.pieces[ImageLoader.currentSlot][i] = new byte[i_size];
                ImageLoader.pieces[ImageLoader.currentSlot][i][i_paletteIndex++] = palette;
                ImageLoader.pieces[ImageLoader.currentSlot][i][i_paletteIndex++] = width;
                ImageLoader.pieces[ImageLoader.currentSlot][i][i_paletteIndex++] = height;
                for (int j = i_paletteIndex; j < i_size; ++j) {
                    ImageLoader.pieces[ImageLoader.currentSlot][i][j] = (byte)is.read();
                }
            }
            is.close();
        }
        catch (Exception e) {
            System.out.println("LoadImageIntoMemory Err: " + e.toString() + ", File Name=" + fileName);
        }
        result[0] = ImageLoader.currentSlot;
        result[1] = pieceNum;
        return result;
    }
    
    /**
     * Builds the image from the palettes in place at call time, not from those that were loaded
     * together with the piece.
     */
    protected static final Image buildImage(int currentSlot, int indexOfPiece) {
        final int[] rgbData = new int[ImageLoader.pieces[currentSlot][indexOfPiece].length - 3];
        int i_rgbIndex = 0;
        int i_dataIndex = 0;
        final byte paletteType = ImageLoader.pieces[currentSlot][indexOfPiece][i_dataIndex++];
        final int i_palette = paletteType >> 1;
        final short i_width = (short)ImageLoader.pieces[currentSlot][indexOfPiece][i_dataIndex++];
        final short i_height = (short)ImageLoader.pieces[currentSlot][indexOfPiece][i_dataIndex++];
        // Stored bytes are signed, so a width of 200 comes back as -56 and adding 256 restores it.
        final short width = (i_width < 0) ? ((short)(i_width + 256)) : i_width;
        final short height = (i_height < 0) ? ((short)(i_height + 256)) : i_height;
        for (int i = i_rgbIndex; i < rgbData.length; ++i) {
            final byte b = ImageLoader.pieces[currentSlot][indexOfPiece][i_dataIndex++];
            // The same correction applies to colour indices, so byte -1 selects colour 255.
            final int j = (b < 0) ? (b + 256) : ((int)b);
            rgbData[i_rgbIndex++] = ImageLoader.palettes[i_palette][j];
        }
        return Image.createRGBImage(rgbData, width, height, true);
    }
}
