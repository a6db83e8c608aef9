/*
 * Saves a game through the in-play menu, returns to the title and loads it from the record screen.
 * It then checks that the map, position, money, level, a script value and the bag contents come
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.se.game.goods.BagStore;

public class ContinueTest extends GameTest {

    @Test
    public void recordLoadsTheSavedMapPlaceStatsBagAndScriptValues() throws Exception {
        newGame();
        enterScene(1);
        game.placeHero(120, 200);
        game.hero.money = 4321;
        game.hero.level = 3;
        game.script.values[2] = 9;
        // Puts two of goods 5 in the bag, as countGoods(5) == 2 confirms after the load.
        BagStore.isFull(5, 2);
        // Menu item 1 saves; DOWN then FIRE on the next item leaves for the title.
        press(RIGHT_SOFT);
        game.menuCursor = 1;
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("back on the title", 1, GameCanvas.state);
        // Zeroed so that the 4321 checked later can only come from the save.
        game.hero.money = 0;
        game.menu.cursor = 1;
        press(FIRE);
        assertEquals(GameMenu.STATE_RECORD, game.menu.state);
        assertTrue("the record shows the save's time", GameUtils.timeSlot != 0);
        press(FIRE);
        waitFor("the saved game", () -> GameCanvas.state == 4 && game.mapId == 1);
        assertEquals(120, game.hero.getPosX(0));
        assertEquals(200, game.hero.getPosY(0));
        assertEquals(4321, game.hero.money);
        assertEquals(3, game.hero.level);
        assertEquals(9, game.script.values[2]);
        assertEquals(2, BagStore.countGoods(5));
        assertTrue(game.hero.attack > 0);
    }
}
