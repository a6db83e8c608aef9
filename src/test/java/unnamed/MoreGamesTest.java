/*
 * Checks the title's more-games entry: the flag is set, its link is texts[1], the third menu item
 * opens it, and FIRE ends the MIDlet after the platform request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest extends GameTest {

    @Test
    public void moreGamesShowsTheInfoLinkAndFireOpensIt() throws Exception {
        assertTrue(GameUtils.hasMoreGames);
        assertEquals(GameUtils.texts[1], GameUtils.moreGamesUrl);
        game.menu.cursor = 2;
        press(FIRE);
        assertEquals(GameMenu.STATE_MORE_GAMES, game.menu.state);
        press(FIRE);
        waitFor("the MIDlet ends after the platform request", () -> GameCanvas.thread == null);
    }
}
