/*
 * Shared harness: the static canvas is set once the MIDlet reaches the title (state 1). Every
 * helper then polls the canvas or sends keys to it from the test thread while the game loop runs
 * on its own thread.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode, one per test class, and drives its canvas. */
public abstract class GameTest {

    static GameCanvas game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "unnamed.GameMidlet" });
        waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        game = ((GameMidlet) MIDletBridge.getCurrentMIDlet()).canvas;
        waitFor("the title menu", () -> GameCanvas.state == 1);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 50 ms for up to 300 tries, about 15 seconds, then asserts once more so that a
     * timeout fails with the given text.
     */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.holds(); i++)
            Thread.sleep(50);
        assertTrue(what, condition.holds());
    }

    /**
     * Sleeps 100 ms after the press and again after the release, so each key is held and released
     * across real time rather than within one call.
     */
    static void press(int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(100);
        game.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /**
     * Like press, but the key is held for millis, with a 150 ms pause after the release.
     */
    static void hold(int keyCode, int millis) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(millis);
        game.keyReleased(keyCode);
        Thread.sleep(150);
    }

    // the scene of map, entered through its entry of type 0 as the game loads it
    static void enterScene(int map) throws InterruptedException {
        // Map and room index are set before enterState(3); the waits then see state 3 (loading)
        // and after it 4 (play), and the script engine is reset once play begins.
        game.mapId = (byte) map;
        game.roomIndex = 0;
        GameCanvas.enterState((byte) 3);
        waitFor("the scene loads", () -> GameCanvas.state == 3);
        waitFor("play", () -> GameCanvas.state == 4);
        game.script.engine.reset();
    }

    // MicroEmulator's codes: arrows -1 up, -2 down, -3 left, -4 right, Enter -5, soft keys -6 and -7
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Cursor 0 on the title starts a new game, and four more FIRE presses step through what comes
     * before the first map, where state becomes 4.
     */
    static void newGame() throws InterruptedException {
        game.menu.cursor = 0;
        press(FIRE);
        for (int i = 0; i < 4; i++)
            press(FIRE);
        waitFor("the first map", () -> GameCanvas.state == 4);
    }
}
