package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that shows the game canvas.
 */
public class GameMidlet extends MIDlet {

    public GameCanvas canvas;

    public GameMidlet() {
        canvas = new GameCanvas(this);
    }
    
    /**
     * Called by the MIDlet framework when the app is shutting down.
     *
     * @param unconditional true if termination is mandatory
     */
    protected final void destroyApp(boolean unconditional) {
        GameCanvas.stopThread();
        notifyDestroyed();
    }
    /**
     * @see MIDlet#pauseApp()
     */
    protected final void pauseApp() {

        canvas.hideNotify();

    }
    /**
     * @see MIDlet#startApp()
     */
    protected final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
        canvas.showNotify();
    }

    public final void exit() {
        destroyApp(true);
    }

    public final void openUrl(String url) {
        try {
            this.platformRequest(url);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }

    }
}
