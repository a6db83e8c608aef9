/*
 * Exercises ItemBag, GoodsManager's shop bag and BagStore on the real goods table, which is loaded
 * once before all tests. BagStore is static, so the test that uses it resets it with init first.
 */
package com.se.game.goods;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The bag's rules, on the goods table (stacks of 9) and the shop list that the game loads. */
public class BagTest {

    @BeforeClass
    public static void loadGoods() throws Exception {
        GoodsData.load("/da/goods.tbl");
    }

    @Test
    public void theShopGivesTheCountOfItsCurrentGoods() throws Exception {
        GoodsManager.load("/da/shop.lst");
        GoodsManager.bag.setStepAndLimit(1, 8);
        // Advancing by 2 from the start makes index 2 current, and that index holds goods id 2.
        GoodsManager.bag.advance(2);
        assertEquals(2, GoodsManager.bag.getCurrentGoodsId());
        assertEquals(1, GoodsManager.getCurrentGoodsCount());
    }

    @Test
    public void goodsNeedingMoreSlotsThanAreFreeAreRefused() {
        ItemBag bag = new ItemBag(2);
        assertEquals(1, bag.addGoods(0, 9));
        // 18 of goods 1, in stacks of 9, need two slots while only one is free. addGoods returns 2
        // and stores nothing; 9 fits in one slot and returns 1.
        assertEquals("two stacks, one free slot", 2, bag.addGoods(1, 18));
        assertEquals(1, bag.getUsedSlots());
        assertEquals(1, bag.addGoods(1, 9));
        assertEquals(2, bag.getUsedSlots());
    }

    @Test
    public void usingMoreThanASlotHoldsFailsAndKeepsItsCount() {
        BagStore.init(4, 5);
        BagStore.bag.addGoods(0, 3);
        // Using 5 from a stack of 3 returns 2 and leaves the count at 3. Using exactly 3 returns 1
        // and empties the slot.
        assertEquals(2, BagStore.useGoods(5));
        assertEquals(3, BagStore.bag.getCountAt(0));
        assertEquals(1, BagStore.useGoods(3));
        assertEquals(0, BagStore.bag.getUsedSlots());
    }

    @Test
    public void aFilteredPageEndsWhereItsGoodsEnd() {
        ItemBag bag = new ItemBag(4);
        bag.addGoods(0, 1);
        bag.addGoods(2, 1);
        // With filter 6, index 0 (goods 0) is skipped and the page holds only index 1. getIndexAt
        // returns -1 after it, which is where paintMenu's row loop stops.
        bag.setFilter(6);
        assertEquals(1, bag.getIndexAt(0));
        assertEquals(-1, bag.getIndexAt(1));
    }
}
