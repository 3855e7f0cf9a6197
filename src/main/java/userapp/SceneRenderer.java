/*
 * Fills the whole screen in one colour, sized from GameCanvas, so the canvas must already exist.
 */
package userapp;

/**
 * Stand-in for the game's scene renderer, which is not part of this code: it paints a flat
 * backdrop over the whole screen where the game view would be.
 */
final class SceneRenderer {
    static void paint(portinglib.GraphicsContext g) {
        g.setColour(0x2E5A1C);
        g.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }
}
