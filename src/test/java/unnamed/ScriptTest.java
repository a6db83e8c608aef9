/*
 * Exercises the script engine inside a running game, with the "rules" script added once after the
 * new game. Test scripts record their progress in script values, read through value(i) as
 * evaluate(100 + i). Each test waits for the expected value because queued scripts run on the game
 * loop, and at() clears the engine and any open box before placing the hero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest extends GameTest {

    @BeforeClass
    public static void startNewGame() throws Exception {
        newGame();
        game.script.engine.addScript("rules");
    }

    static void at(int x, int y) throws InterruptedException {
        game.script.engine.reset();
        game.infoOpen = false;
        game.placeHero(x, y);
        Thread.sleep(200);
    }

    static int value(int i) {
        return game.script.evaluate(100 + i);
    }

    @Test
    public void touchingTheNpcOpensItsDialogWhichFiveCloses() throws Exception {
        // Holding DOWN from 64, 130 reaches object 123, whose dialog opens, and lastItemId records
        // it.
        at(64, 130);
        game.keyPressed(DOWN);
        waitFor("the dialog", () -> game.infoOpen);
        game.keyReleased(DOWN);
        assertEquals(123, game.hero.lastItemId);
        // Key 5 closes the dialog, after which the script that opened it goes on and sets value 0
        // to 1.
        press(Canvas_KEY_NUM5);
        assertFalse(game.infoOpen);
        waitFor("the say script goes on after the dialog", () -> value(0) == 1);
    }

    static final int Canvas_KEY_NUM5 = 53;

    @Test
    public void theLockedEntryShowsItsHintOncePerApproach() throws Exception {
        at(160, 400);
        game.keyPressed(DOWN);
        waitFor("the hint", () -> game.infoOpen);
        game.keyReleased(DOWN);
        press(FIRE);
        assertFalse(game.infoOpen);
        Thread.sleep(300);
        // Staying put after closing must not reopen the hint, while walking UP away and back down
        // shows it again.
        assertFalse("no second hint while the hero stays", game.infoOpen);
        hold(UP, 500);
        game.keyPressed(DOWN);
        waitFor("the hint again", () -> game.infoOpen);
        game.keyReleased(DOWN);
        press(FIRE);
    }

    @Test
    public void theBossUnderAHundredHpPlaysPlot13() throws Exception {
        enterScene(1);
        int boss = -1;
        for (int i = 0; i < game.scene.getCount(); i++)
            if (!game.scene.isFree(i) && game.scene.getId(i) == 252)
                boss = i;
        // Setting column 2 of boss 252 to 90, under 100, starts plot13, and plot triggers stay off
        // while it speaks.
        game.scene.stats[boss][2] = 90;
        waitFor("plot13 speaks", () -> game.infoOpen);
        assertFalse(game.scene.plotTriggersEnabled);
        press(FIRE);
        waitFor("plot13 sets the plot step", () -> game.plotStep == 1);
    }

    @Test
    public void conditionsRegistersHostValuesAndCallsRunAsWritten() throws Exception {
        // plotStep 7 is set before the three scripts are queued in order, and reset to 0 at the
        // end because the game is shared across tests.
        game.plotStep = 7;
        game.script.engine.queueScript("cond");
        game.script.engine.queueScript("host");
        game.script.engine.queueScript("call");
        waitFor("cond", () -> value(1) == 2);
        assertEquals("the true branch ran, the false one was jumped over", 1, value(0));
        waitFor("the host value read into a register", () -> value(2) == 1);
        waitFor("the called handler", () -> value(3) == 4);
        waitFor("the caller goes on after it", () -> value(4) == 5);
        game.plotStep = 0;
    }

    @Test
    public void aScriptWaitsForItsHostCommandAndRunsAtOnceWhenAsked() throws Exception {
        at(160, 240);
        game.script.engine.queueScript("wait");
        waitFor("the dialog", () -> game.infoOpen);
        Thread.sleep(300);
        // The wait script holds at its dialog, so value 5 stays 0 until FIRE closes it.
        assertEquals(0, value(5));
        press(FIRE);
        waitFor("after the dialog", () -> value(5) == 6);
        // runScriptImmediately has finished when it returns, so value 6 is checked without
        // waitFor.
        game.script.engine.runScriptImmediately("now");
        assertEquals(7, value(6));
    }
}
