/*
 * Choosing the last title menu item stops the game loop: the loop thread is cleared and the
 * running flag drops.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends GameTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        game.menu.cursor = game.menu.cursorMax;
        press(FIRE);
        waitFor("the loop thread ends", () -> GameCanvas.thread == null);
        assertFalse(GameCanvas.running);
    }
}
