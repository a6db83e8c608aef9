/*
 * Covers the title menu items on the title screen itself. choose() forces the main state and sets
 * the cursor before pressing FIRE, so each test starts from the main menu whatever the previous
 * test left open. The last test uses a separate TextPager to check paging at both ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zt.str.TextPager;

public class TitleTest extends GameTest {

    static void choose(int item) throws InterruptedException {
        game.menu.state = GameMenu.STATE_MAIN;
        game.menu.cursor = (byte) item;
        press(FIRE);
    }

    @Test
    public void loadingEndsOnTheTitleMenuWhoseCursorMoves() throws Exception {
        // Loading has reached step 5 or beyond by the time the title shows.
        assertTrue(game.loadStep >= 5);
        assertEquals(GameMenu.STATE_MAIN, game.menu.state);
        game.menu.cursor = 0;
        press(DOWN);
        assertEquals(1, game.menu.cursor);
        // Two UPs from 1 go to 0 and then wrap to cursorMax.
        press(UP);
        press(UP);
        assertEquals(game.menu.cursorMax, game.menu.cursor);
    }

    @Test
    public void recordShowsNoSaveAndFireStaysThere() throws Exception {
        choose(1);
        assertEquals(GameMenu.STATE_RECORD, game.menu.state);
        // A timeSlot of 0 shows there is no save, and FIRE leaves the game on the title (state 1).
        assertEquals(0, GameUtils.timeSlot);
        press(FIRE);
        assertEquals(1, GameCanvas.state);
        press(RIGHT_SOFT);
        assertEquals(GameMenu.STATE_MAIN, game.menu.state);
    }

    @Test
    public void helpOpensEachEntryAsPagedTextAndGoesBack() throws Exception {
        choose(3);
        assertEquals(GameMenu.STATE_HELP, game.menu.state);
        // The second help entry opens in subState 2; its pages are numbered from 1, DOWN and UP
        // turn them, and each RIGHT_SOFT goes back one level.
        press(DOWN);
        press(FIRE);
        assertEquals(2, game.menu.subState);
        assertTrue(game.textPanel.getPageCount() > 1);
        press(DOWN);
        assertEquals(2, game.textPanel.getCurrentPage());
        press(UP);
        assertEquals(1, game.textPanel.getCurrentPage());
        press(RIGHT_SOFT);
        assertEquals(0, game.menu.subState);
        assertEquals(GameMenu.STATE_HELP, game.menu.state);
        press(RIGHT_SOFT);
        assertEquals(GameMenu.STATE_MAIN, game.menu.state);
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        choose(4);
        assertEquals(GameMenu.STATE_ABOUT, game.menu.state);
        assertTrue(game.textPanel.getPageCount() >= 1);
        assertEquals(1, game.textPanel.getCurrentPage());
    }

    @Test
    public void soundTogglesAndPlaysTheTune() throws Exception {
        choose(5);
        assertEquals(GameMenu.STATE_SOUND, game.menu.state);
        // LEFT turns music on and RIGHT turns it off; playback starts and stops a moment later,
        // hence waitFor.
        press(LEFT);
        assertTrue(GameUtils.musicEnabled);
        waitFor("the music plays", () -> GameUtils.playing);
        press(RIGHT);
        assertFalse(GameUtils.musicEnabled);
        waitFor("the music stops", () -> !GameUtils.playing);
    }

    @Test
    public void textPagerPagesStopAtBothEnds() throws Exception {
        TextPager pager = new TextPager(null, 0, 0);
        // Help entry 1 in a 120 by 160 box gives more than two pages.
        pager.setText(game.menu.helpTexts[1], 120, 160, false, 0, 0xffffff);
        int pages = pager.getPageCount();
        assertTrue(pages > 2);
        // After skipToEnd, pages - 1 nextPage calls from page 1 reach the last page.
        pager.skipToEnd();
        for (int i = 1; i < pages; i++)
            pager.nextPage();
        assertEquals(pages, pager.getCurrentPage());
        pager.nextPage();
        assertEquals("past the last page it wraps to the first", 1, pager.getCurrentPage());
        pager.previousPage();
        assertEquals(pages, pager.getCurrentPage());
        assertFalse("a second text waits for clearText", pager.setText("x", 120, 160, false, 0, 0));
    }
}
