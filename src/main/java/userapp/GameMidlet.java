/*
 * startApp can run again after a pause, so the canvas and its loop thread are made only once and
 * later calls just show the canvas again. destroyApp ends the loop through running.
 */
package userapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: creates the game canvas, shows it and runs its frame loop until destroyed. */
public class GameMidlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
    }
}
