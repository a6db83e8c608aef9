/*
 * Reads the raw bytes of goods.tbl with ResourceReader to check its little-endian numbers and
 * prefixed strings. It then loads the same file through GoodsData and monster.tbl through
 * MonsterTable, and reads values and texts back by row and column.
 */
package com.se.game.goods;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.se.base.ResourceReader;

public class MonsterTableTest {

    @Test
    public void resourceReaderReadsLittleEndianNumbersAndPrefixedStrings() throws Exception {
        ResourceReader reader = new ResourceReader("/da/goods.tbl");
        // The header is 7 rows, 8 value columns and 1 text column, in the order MonsterTable.load
        // reads them.
        assertEquals(7, reader.readShort());
        assertEquals(8, reader.readUnsignedByte());
        assertEquals(1, reader.readUnsignedByte());
        assertEquals(0, reader.readInt());
        // After value 0 and six skipped values, the next int is row 0's eighth and last value,
        // followed by its only text.
        for (int i = 0; i < 6; i++)
            reader.readInt();
        assertEquals(50, reader.readInt());
        assertEquals("小红药", reader.readPrefixedString());
        reader.close();
    }

    @Test
    public void tablesGiveValuesAndTextsByRowAndColumn() throws Exception {
        GoodsData.load("/da/goods.tbl");
        assertEquals(7, GoodsData.table.rows.length);
        assertEquals(6, GoodsData.getValue(2, 0));
        assertEquals(150, GoodsData.getBuyPrice(2));
        assertEquals(9, GoodsData.getStackSize(2));
        assertEquals("大红药", GoodsData.getText(2, 0));
        MonsterTable stats = new MonsterTable();
        ResourceReader reader = new ResourceReader("/da/monster.tbl");
        stats.load(reader);
        reader.close();
        assertEquals(40, stats.getValue(0, 1));
        // Row 39 is read, so monster.tbl has at least 40 rows.
        assertEquals(1, stats.getValue(39, 1));
        stats.clear();
        assertEquals(null, stats.rows);
    }
}
