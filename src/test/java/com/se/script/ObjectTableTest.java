/*
 * Checks that ObjectTable.readStringArray turns a bundled resource into its strings: one handler
 * name from a .stn file, one text from a .str file, and an empty array from an empty one.
 */
package com.se.script;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ObjectTableTest {

    @Test
    public void readsTheHandlerNamesAndStringsOfAModule() throws Exception {
        assertArrayEquals(new String[] { "plot13" }, ObjectTable.readStringArray("/script/t_plot13.stn"));
        assertArrayEquals(new String[] { "这扇门被锁住了。" }, ObjectTable.readStringArray("/script/tishi.str"));
        assertArrayEquals(new String[0], ObjectTable.readStringArray("/script/loding.str"));
    }
}
