/*
 * Tests the in-play menu, the quick keys, the shop and the bag model in one game, started once for
 * the class. Before each test the script engine is reset, the menus are closed, the bag is rebuilt
 * with BagStore.init(40, 5) and the hero is placed at 160, 240, so no test depends on another's
 * order. The later tests call ItemBag and BagStore directly to check stacking, paging, filtering
 * and saving.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.se.game.goods.BagStore;
import com.se.game.goods.ItemBag;

public class MenuTest extends GameTest {

    /**
     * Key codes of the 7 and 9 keys, used here to bind an item and to use a bound one.
     */
    static final int KEY_7 = 55, KEY_9 = 57;

    @BeforeClass
    public static void startNewGame() throws Exception {
        newGame();
    }

    @Before
    public void inPlay() throws InterruptedException {
        game.script.engine.reset();
        game.menuOpen = game.bagOpen = game.infoOpen = false;
        game.menuMode = 0;
        BagStore.init(40, 5);
        game.placeHero(160, 240);
        Thread.sleep(150);
    }

    @Test
    public void theMenuUsesAndBindsBagItemsSavesAndCloses() throws Exception {
        // Three of goods 0 go in; using one from the bag at 1 HP heals to maxHp and leaves two.
        BagStore.isFull(0, 3);
        press(RIGHT_SOFT);
        assertTrue(game.menuOpen);
        assertTrue(GameUtils.scrollLocked);
        game.menuCursor = 0;
        press(FIRE);
        assertTrue(game.bagOpen);
        game.hero.hp = 1;
        press(FIRE);
        assertEquals(game.hero.maxHp, game.hero.hp);
        assertEquals(2, BagStore.countGoods(0));
        // Key 7 binds the selected bag item to quick slot 0, which then holds goods 0.
        press(KEY_7);
        assertEquals(0, BagStore.getGoodsType(0));
        press(RIGHT_SOFT);
        assertFalse(game.bagOpen);
        press(DOWN);
        press(FIRE);
        assertTrue("the save notice", game.saveToast > 0);
        press(RIGHT_SOFT);
        assertFalse(game.menuOpen);
        // Closing the menu leaves menuFlag set and releases the scroll lock that was taken when it
        // opened.
        assertTrue(game.menuFlag);
        assertFalse(GameUtils.scrollLocked);
    }

    @Test
    public void quickKeysUseTheBoundItemsUntilTheyRunOut() throws Exception {
        // Two of goods 1 are added, and the bag's current item is bound to quick slot 3, the one
        // key 9 uses.
        BagStore.isFull(1, 2);
        BagStore.bag.setStepAndLimit(1, 8);
        BagStore.bindSlot(3);
        game.hero.mp = 0;
        game.hero.maxMp = 100;
        press(KEY_9);
        // Each use gives 30 MP, so two uses end at 60; once the last item is gone the slot reads
        // -1, and the third press leaves MP at 60.
        assertEquals(30, game.hero.mp);
        assertEquals(1, BagStore.getGoodsCount(3));
        press(KEY_9);
        assertEquals("the slot empties with its last item", -1, BagStore.getGoodsCount(3));
        press(KEY_9);
        assertEquals(60, game.hero.mp);
    }

    @Test
    public void theShopNeedsTheFullVersionAndThenSellsForMoney() throws Exception {
        // Without fullVersion the left soft key opens mode 4, which FIRE and then RIGHT_SOFT
        // close; with fullVersion it opens mode 5, where FIRE buys.
        press(LEFT_SOFT);
        assertTrue(game.menuOpen);
        assertEquals(4, game.menuMode);
        press(FIRE);
        press(RIGHT_SOFT);
        assertFalse(game.menuOpen);
        game.fullVersion = true;
        press(LEFT_SOFT);
        assertEquals(5, game.menuMode);
        int money = game.hero.money, potions = BagStore.countGoods(0);
        press(FIRE);
        // One purchase of goods 0 costs 50 money.
        assertEquals(money - 50, game.hero.money);
        assertEquals(potions + 1, BagStore.countGoods(0));
        press(RIGHT_SOFT);
        game.fullVersion = false;
        assertFalse(game.menuOpen);
    }

    @Test
    public void goodsStackThenTakeNewSlotsAndAreRemovedAcrossSlots() {
        // The counts show a stack holds up to 9: 5 + 3 makes 8 in one slot, then adding 4 fills it
        // to 9 and starts a second slot with 3.
        ItemBag bag = new ItemBag(3);
        assertEquals(1, bag.addToSlot(bag.findSlot(0), 0, 5));
        assertEquals(0, bag.addToSlot(bag.findSlot(0), 0, 3));
        assertEquals(1, bag.getUsedSlots());
        assertEquals(1, bag.addToSlot(bag.findSlot(0), 0, 4));
        assertEquals(2, bag.getUsedSlots());
        assertEquals(9, bag.getCountAt(0));
        assertEquals(3, bag.getCountAt(1));
        assertEquals(1, bag.addToSlot(-1, 1, 1));
        assertEquals(2, bag.addToSlot(-1, 2, 1));
        BagStore.bag = bag;
        BagStore.init(40, 5);
        // Twelve of goods 0 take two slots (9 + 3), and goods 1 takes another; consuming 10 leaves
        // 2 of goods 0 in one slot, so two slots stay used.
        BagStore.isFull(0, 12);
        BagStore.isFull(1, 1);
        assertEquals(1, BagStore.consumeGoods(0, 10));
        assertEquals(2, BagStore.countGoods(0));
        assertEquals(2, BagStore.bag.getUsedSlots());
        assertEquals(2, BagStore.consumeGoods(0, 5));
    }

    @Test
    public void theBagPagesWithinItsLimitAndFiltersByType() {
        ItemBag bag = new ItemBag(10);
        for (int goods = 0; goods < 7; goods++)
            bag.addToSlot(-1, goods, 1);
        // With a step of 1 and a page of 3, four advances put the cursor on index 4 and scroll the
        // page to start at index 2, showing indexes 2 to 4.
        bag.setStepAndLimit(1, 3);
        for (int i = 0; i < 4; i++)
            bag.advanceOne();
        assertEquals(4, bag.getCurrentIndex());
        assertEquals("the page scrolled", 2, bag.getIndexAt(0));
        // Nine more advances stop at index 6, the last of the seven items, rather than wrapping.
        for (int i = 0; i < 9; i++)
            bag.advanceOne();
        assertEquals(6, bag.getCurrentIndex());
        // Filtering to goods 6 leaves one matching item.
        bag.setFilter(6);
        assertEquals(1, bag.getTotal());
        assertEquals(2, bag.getCurrentIndex());
    }

    @Test
    public void theBagAndQuickSlotsSaveAndLoadBack() throws Exception {
        BagStore.init(40, 5);
        BagStore.isFull(4, 2);
        BagStore.isFull(6, 1);
        BagStore.bag.setStepAndLimit(1, 8);
        // One advance moves to the second item, goods 6, so quick slot 1 gets goods 6 and slot 0
        // stays unbound (-1).
        BagStore.bag.advanceOne();
        BagStore.bindSlot(1);
        // Bag and slots are saved under 7, the store is reset, and then both are loaded back from
        // 7.
        BagStore.saveBag(7);
        BagStore.saveSlots(7);
        BagStore.init(40, 5);
        BagStore.loadBag(7);
        BagStore.loadSlots(7);
        assertEquals(2, BagStore.countGoods(4));
        assertEquals(1, BagStore.countGoods(6));
        assertEquals(6, BagStore.getGoodsType(1));
        assertEquals(-1, BagStore.getGoodsType(0));
    }
}
