package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest extends GameTest {

    @Test
    public void moreGamesShowsTheInfoLinkAndFireOpensIt() throws Exception {
        assertTrue(GameUtils.paused);
        assertEquals(GameUtils.texts[1], GameUtils.variant);
        game.menu.cursor = 2;
        press(FIRE);
        assertEquals(GameMenu.STATE_ABOUT - 1, game.menu.state);
        press(FIRE);
        waitFor("the MIDlet ends after the platform request", () -> GameCanvas.thread == null);
    }
}
