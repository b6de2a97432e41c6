import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * application starter class.
 * create game canvas add it to the display and start the game
 */
public class GameMIDlet extends MIDlet {
    private static boolean started = false;
    GameCanvas canvas = null;

    public final void startApp() {
        // A failed check has ended the MIDlet: no canvas or game thread is started.
        if (!GlomoRegStarter.start(this)) {
            return;
        }
        // The static flag keeps a single canvas and game thread across repeated startApp calls;
        // later calls only show the existing canvas again.
        if (!started) {
            canvas = new GameCanvas(this);
            started = true;
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // Sound is released and records are saved before the display is cleared and the MIDlet
        // ends.
        canvas.sound.releasePlayer();
        canvas.game.saveRecords();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
