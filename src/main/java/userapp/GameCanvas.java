/*
 * Runs the frame loop on its own thread and switches screens by reopening one ListMenu in another
 * mode: custom for the splash, list for the main menu, hidden for play, detail for help and scroll
 * for the exit question. The loop, the key callbacks and paint all lock the canvas, so the menu
 * never changes mid-paint. The loop repaints only when redrawRequested is set.
 */
package userapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen game canvas and its frame loop. It drives one ListMenu through the splash, the
 * main menu, the game view, help and the exit question; the menu's mode tells which is shown.
 */
final class GameCanvas extends Canvas implements Runnable {
    static final int SPLASH_IMAGE = 649;
    static final int SPLASH_COLOUR = 0x10203A;
    static final int TEXT_MENU_TITLE = 0;
    static final int TEXT_PLAY = 1;
    static final int TEXT_HELP = 2;
    static final int TEXT_EXIT = 3;
    static final int TEXT_HELP_BODY = 4;
    static final int TEXT_EXIT_QUESTION = 5;
    static final int FRAME_MS = 40;

    /** Redraw request: raised when what is shown changes, cleared by the frame loop. */
    static boolean redrawRequested;
    /**
     * Set by the constructor so the static screen-size helpers can reach the one canvas.
     */
    private static GameCanvas canvas;

    final ListMenu menu = new ListMenu();
    private final GameMidlet midlet;
    volatile boolean running = true;

    GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        canvas = this;
        setFullScreenMode(true);
        // Starts on the splash: an empty custom-mode menu showing image 649 over SPLASH_COLOUR,
        // which frame leaves once it times out.
        menu.open(0, ListMenu.MODE_CUSTOM);
        menu.setPending(SPLASH_IMAGE, SPLASH_COLOUR);
    }

    static int screenWidth() {
        return canvas.getWidth();
    }

    static int screenHeight() {
        return canvas.getHeight();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Elapsed time is the real time since the last frame, which covers both the sleep and
            // the frame's own work.
            frame((int) (now - last));
            last = now;
            if (redrawRequested) {
                redrawRequested = false;
                repaint();
                // Blocks until paint finishes, so the frame is on screen before the next tick.
                serviceRepaints();
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized void frame(int elapsed) {
        int scrollOffset = menu.scrollOffset;
        menu.tick(elapsed);
        // Comparing the offset before and after tick requests a redraw for held-key scrolling but
        // not on idle frames.
        if (menu.scrollOffset != scrollOffset) {
            redrawRequested = true;
        }
        if (menu.mode == ListMenu.MODE_CUSTOM && menu.isTimedOut()) {
            openMainMenu();
        }
    }

    private void open(int capacity, int mode, int titleId) {
        menu.open(capacity, mode);
        menu.resetScroll();
        menu.setTitleFromResource(titleId);
    }

    private void openMainMenu() {
        open(3, ListMenu.MODE_LIST, TEXT_MENU_TITLE);
        menu.addItemFromResource(TEXT_PLAY);
        menu.addItemFromResource(TEXT_HELP);
        menu.addItemFromResource(TEXT_EXIT);
    }

    protected synchronized void keyPressed(int keyCode) {
        int mode = menu.mode;
        if (mode != ListMenu.MODE_HIDDEN && menu.handleKeyPressed(keyCode)) {
            redrawRequested = true;
            return;
        }
        // -6 and -5 (the tests' left soft key and fire) select, and -7 (right soft key) goes back.
        // Other keys the menu did not take are ignored.
        boolean select = keyCode == -6 || keyCode == -5;
        boolean back = keyCode == -7;
        if (mode == ListMenu.MODE_LIST && select && menu.getSelectedIndex() == 0) {
            // Play: the tests expect reset to leave the menu in MODE_HIDDEN, the game view.
            menu.reset();
        } else if (mode == ListMenu.MODE_LIST && select && menu.getSelectedIndex() == 1) {
            open(0, ListMenu.MODE_DETAIL, TEXT_HELP_BODY);
            menu.setSubtitleFromResource(TEXT_HELP);
        } else if (mode == ListMenu.MODE_LIST && (select || back)) {
            open(0, ListMenu.MODE_SCROLL, TEXT_EXIT_QUESTION);
        } else if (mode == ListMenu.MODE_SCROLL && keyCode == -6) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else if (mode == ListMenu.MODE_HIDDEN && (select || back)
                || (mode == ListMenu.MODE_DETAIL || mode == ListMenu.MODE_SCROLL) && back) {
            openMainMenu();
        } else {
            return;
        }
        redrawRequested = true;
    }

    protected synchronized void keyReleased(int keyCode) {
        menu.handleKeyReleased(keyCode);
    }

    protected void showNotify() {
        menu.onShow();
    }

    protected void hideNotify() {
        menu.clearHeldKeys();
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        menu.paint(new portinglib.GraphicsContext(g));
    }
}
