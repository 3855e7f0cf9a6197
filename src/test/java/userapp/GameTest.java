/*
 * Drives GameCanvas as a player would, through key codes and frames, and checks menu state and
 * painted pixels on a 208 by 208 screen. Most tests stop the loop thread and call frame
 * themselves, so elapsed time, and with it scrolling and the splash timeout, is exact.
 */
package userapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import portinglib.GraphicsContext;

/** Each test starts the MIDlet in MicroEmulator's headless device, as a player starts the game. */
public class GameTest {
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;

    private static GameCanvas startGame() throws InterruptedException {
        // The system class loader lets the MIDlet share the test's classes, so the cast below and
        // direct field access reach the running canvas. The loop then waits up to 250 × 20 ms for
        // the canvas to be shown.
        Headless.main(new String[] {"--resizableDevice", "208", "208", "--appclassloader", "system", "userapp.GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 250 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(20);
        }
        return (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Stops the frame loop so the test steps the frames, and passes the splash. */
    private static GameCanvas mainMenu() throws InterruptedException {
        GameCanvas canvas = startGame();
        canvas.running = false;
        // Three frame periods give the loop thread time to see running false and exit, so it no
        // longer calls frame alongside the test. One 2001 ms frame then ends the splash.
        Thread.sleep(3 * GameCanvas.FRAME_MS);
        canvas.frame(2001);
        assertEquals(ListMenu.MODE_LIST, canvas.menu.mode);
        return canvas;
    }

    private static int[] paint(GameCanvas canvas) {
        Image image = Image.createImage(208, 208);
        // Paints into an offscreen image of screen size and reads it back as ARGB values, row by
        // row.
        canvas.paint(image.getGraphics());
        int[] rgb = new int[208 * 208];
        image.getRGB(rgb, 0, 208, 0, 0, 208, 208);
        return rgb;
    }

    private static int colour(int[] rgb, int x, int y) {
        return rgb[y * 208 + x] & 0xFFFFFF;
    }

    private static boolean holds(int[] rgb, int x0, int y0, int x1, int y1, int colour) {
        // Bounds are half-open, x0 to x1-1 and y0 to y1-1; returns true on the first matching
        // pixel.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (colour(rgb, x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsSplashThenMainMenuFromTextTable() throws Exception {
        GameCanvas canvas = startGame();
        assertEquals(ListMenu.MODE_CUSTOM, canvas.menu.mode);
        // Here the live loop ends the splash; this polls up to 100 × 50 ms before asserting.
        for (int i = 0; i < 100 && canvas.menu.mode == ListMenu.MODE_CUSTOM; i++) {
            Thread.sleep(50);
        }
        assertEquals(ListMenu.MODE_LIST, canvas.menu.mode);
        assertEquals(3, canvas.menu.getItemCount());
        assertEquals("Play", canvas.menu.getItem(0));
        assertEquals("Help", canvas.menu.getItem(1));
        assertEquals("Exit", canvas.menu.getItem(2));
        assertEquals("Select", canvas.menu.leftLabel);
        assertEquals("Back", canvas.menu.rightLabel);
        canvas.running = false;
    }

    @Test
    public void navigationWrapsAndSkipsFlaggedItem() throws Exception {
        GameCanvas canvas = mainMenu();
        // UP from item 0 wraps to 2, and DOWN from 2 wraps to 0. With item 1 flagged, DOWN from 0
        // skips to 2; once it is unflagged, UP from 2 stops on 1.
        canvas.keyPressed(UP);
        assertEquals(2, canvas.menu.getSelectedIndex());
        canvas.keyPressed(DOWN);
        assertEquals(0, canvas.menu.getSelectedIndex());
        canvas.menu.setItemFlag(1, true);
        canvas.keyPressed(DOWN);
        assertEquals(2, canvas.menu.getSelectedIndex());
        canvas.menu.setItemFlag(1, false);
        canvas.keyPressed(UP);
        assertEquals(1, canvas.menu.getSelectedIndex());
    }

    @Test
    public void helpScrollsWhileKeyHeldAndThumbFollows() throws Exception {
        GameCanvas canvas = mainMenu();
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        ListMenu menu = canvas.menu;
        assertEquals(ListMenu.MODE_DETAIL, menu.mode);
        assertEquals("Help", menu.subtitle);
        assertTrue(menu.maxScroll > 8);
        int track = 0x264359;
        // At scroll 0, pixel (189,40) is not the track colour. At the end it is, and (189,148) is
        // not, so the scrollbar thumb has moved down.
        assertFalse(colour(paint(canvas), 189, 40) == track);
        canvas.keyPressed(DOWN);
        // One frame with DOWN held scrolls 8; a hundred more reach maxScroll and stop there.
        canvas.frame(GameCanvas.FRAME_MS);
        assertEquals(8, menu.scrollOffset);
        for (int i = 0; i < 100; i++) {
            canvas.frame(GameCanvas.FRAME_MS);
        }
        assertEquals(menu.maxScroll, menu.scrollOffset);
        int[] rgb = paint(canvas);
        assertEquals(track, colour(rgb, 189, 40));
        assertFalse(colour(rgb, 189, 148) == track);
        canvas.keyReleased(DOWN);
        canvas.keyPressed(UP);
        canvas.frame(GameCanvas.FRAME_MS);
        assertEquals(menu.maxScroll - 8, menu.scrollOffset);
        // hideNotify drops held keys, so UP no longer scrolls on the next frame.
        canvas.hideNotify();
        canvas.frame(GameCanvas.FRAME_MS);
        assertEquals(menu.maxScroll - 8, menu.scrollOffset);
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(ListMenu.MODE_LIST, menu.mode);
    }

    @Test
    public void exitQuestionAnswers() throws Exception {
        GameCanvas canvas = mainMenu();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Back on the main menu opens the exit question with Yes on the left soft key, and back
        // closes it. Opening it again and pressing Yes destroys the MIDlet, so the emulator no
        // longer reports it as current.
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(ListMenu.MODE_SCROLL, canvas.menu.mode);
        assertEquals("Yes", canvas.menu.leftLabel);
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(ListMenu.MODE_LIST, canvas.menu.mode);
        canvas.keyPressed(RIGHT_SOFT);
        canvas.keyPressed(LEFT_SOFT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void playShowsGameViewUntilSoftKey() throws Exception {
        GameCanvas canvas = mainMenu();
        canvas.keyPressed(LEFT_SOFT);
        assertEquals(ListMenu.MODE_HIDDEN, canvas.menu.mode);
        // In the game view the menu is not consulted, so DOWN changes nothing; the right soft key
        // returns to the main menu.
        canvas.keyPressed(DOWN);
        assertEquals(ListMenu.MODE_HIDDEN, canvas.menu.mode);
        canvas.keyPressed(RIGHT_SOFT);
        assertEquals(ListMenu.MODE_LIST, canvas.menu.mode);
    }

    @Test
    public void paintDrawsWhatTheModeShows() throws Exception {
        GameCanvas canvas = startGame();
        canvas.running = false;
        // The splash covers (0,0) with SPLASH_COLOUR; after the timeout, the main menu's colours
        // appear in the expected areas.
        assertEquals(GameCanvas.SPLASH_COLOUR, colour(paint(canvas), 0, 0));
        canvas.frame(2001);
        int[] rgb = paint(canvas);
        assertTrue(holds(rgb, 50, 130, 150, 144, 0xB0F0FF));
        assertTrue(holds(rgb, 10, 37, 180, 100, 0x60A0FF));
    }

    @Test
    public void progressBarsArePercentOf156InFourSegmentsAndRestoreClip() throws Exception {
        GameCanvas canvas = mainMenu();
        Image image = Image.createImage(208, 208);
        GraphicsContext g = new GraphicsContext(image.getGraphics());
        g.setClip(0, 0, 208, 208);
        // Draws one bar at 50 percent, and 50 percent of 156 is 78 pixels. Along row 39 the fill
        // colour reaches x=86 and is absent at x=89, x=48 and x=87 are white, and the clip set
        // before the call is back afterwards.
        canvas.menu.drawProgressBars(g, 1, new int[] {0}, new int[] {50});
        assertArrayEquals(new int[] {0, 0, 208, 208},
                new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        int[] rgb = new int[208];
        image.getRGB(rgb, 0, 208, 0, 39, 208, 1);
        assertEquals(0xFFFF00, rgb[86] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[87] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[48] & 0xFFFFFF);
        assertFalse(0xFFFF00 == (rgb[89] & 0xFFFFFF));
    }

    @Test
    public void wrapTextRules() throws Exception {
        startGame();
        // This is the width of "abc" at font 6 as drawString draws it, three glyphs and two
        // spacings, so "abcdef" breaks after three characters.
        int abc = GraphicsContext.charWidth(6, 'a') + GraphicsContext.charWidth(6, 'b')
                + GraphicsContext.charWidth(6, 'c') + 2 * GraphicsContext.charSpacing(6);
        // Runs of spaces collapse to one, and a newline forces a break.
        assertArrayEquals(new String[] {"aa bb", "cc"}, ListMenu.wrapText("aa   bb\ncc", 1000, 6));
        assertArrayEquals(new String[] {"abc", "def"}, ListMenu.wrapText("abcdef", abc, 6));
        int abcd = abc + GraphicsContext.charSpacing(6) + GraphicsContext.charWidth(6, 'c');
        assertArrayEquals(new String[] {"ab", "cd"}, ListMenu.wrapText("ab cd", abcd, 6));
        // Empty input gives one empty line, and a trailing newline adds no empty line.
        assertArrayEquals(new String[] {""}, ListMenu.wrapText("", 100, 6));
        assertArrayEquals(new String[] {"ab"}, ListMenu.wrapText("ab\n", 100, 6));
    }

    @Test
    public void itemCallsKeepToCapacity() throws Exception {
        // Runs without the emulator. Capacity 2 refuses a third item. setSelectedIndex clamps to
        // between 0 and capacity minus one, so 5 gives 2 even with one item added. setLabel(-1,
        // true) leaves the left label null and the right one Back.
        ListMenu menu = new ListMenu();
        menu.open(2, ListMenu.MODE_LIST);
        assertTrue(menu.addItem("one"));
        assertTrue(menu.addItem("two"));
        assertFalse(menu.addItem("three"));
        menu.reset();
        menu.open(3, ListMenu.MODE_LIST);
        menu.addItem("one");
        menu.setSelectedIndex(5);
        assertEquals(2, menu.getSelectedIndex());
        menu.setSelectedIndex(-1);
        assertEquals(0, menu.getSelectedIndex());
        menu.setLabel(-1, true);
        assertNull(menu.leftLabel);
        assertEquals("Back", menu.rightLabel);
    }
}
