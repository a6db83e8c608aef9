/*
 * Kills the hero twice: the first time the revive box restores full HP and uses up the one revive,
 * the second time FIRE on the box goes to the title's main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DeathTest extends GameTest {

    @Test
    public void deathOpensTheReviveBoxWhichRevivesWhileRevivesLastThenGoesToTheTitle() throws Exception {
        newGame();
        assertEquals(1, game.reviveLeft);
        // 999 damage is enough to kill the hero of a new game.
        game.hero.takeDamage(0, 999);
        assertEquals(9, game.hero.getSequence(0));
        waitFor("the revive box", () -> game.reviveOpen);
        press(FIRE);
        assertFalse(game.reviveOpen);
        assertFalse(game.heroDown);
        assertEquals(game.hero.maxHp, game.hero.hp);
        assertEquals(0, game.reviveLeft);
        game.hero.takeDamage(0, 999);
        waitFor("the revive box", () -> game.reviveOpen);
        press(FIRE);
        assertEquals(1, GameCanvas.state);
        assertEquals(GameMenu.STATE_MAIN, game.menu.state);
    }
}
