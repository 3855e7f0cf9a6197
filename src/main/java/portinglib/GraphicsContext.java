/*
 * Wraps the Graphics given to each paint and adds a current font id, fill colour and rectangle
 * style that are kept here. Static helpers measure glyphs, fonts and images without a Graphics, so
 * layout can be worked out before painting. drawString places glyphs using those same charWidth
 * and charSpacing values, so measured and drawn widths agree.
 */
package portinglib;

import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The porting layer's graphics object around the Graphics that Canvas.paint hands in. Fonts are
 * ids 4, 5 and 6; images are ids loaded from "/id.png" in the JAR and cached. Text is drawn one
 * glyph at a time, charSpacing pixels apart, so charWidth and charSpacing add up to what is drawn.
 */
public final class GraphicsContext {
    /**
     * Shared by every instance and keyed by Integer id; entries are added on first use and never
     * removed.
     */
    private static final Hashtable images = new Hashtable();

    private final Graphics graphics;
    /**
     * Defaults are fill colour 0, style 1 (fill) and font 5 (bold medium).
     */
    private int fillColour;
    private int rectStyle = 1;
    private int fontIndex = 5;

    public GraphicsContext(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Ids 4 and 5 give plain and bold medium; any other id, 6 included, gives plain small.
     */
    private static Font font(int fontIndex) {
        switch (fontIndex) {
            case 4:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            case 5:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            default:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
    }

    /**
     * Loads the image on first request, so id 12 reads "/12.png" from the JAR root. A read failure
     * becomes a RuntimeException naming the id and caches nothing, so the next call tries again.
     */
    private static Image image(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage("/" + id + ".png");
            } catch (IOException e) {
                throw new RuntimeException("image " + id + ": " + e.getMessage());
            }
            images.put(key, image);
        }
        return image;
    }

    /** Glyph width of c in the font. */
    public static int charWidth(int fontIndex, char c) {
        return font(fontIndex).charWidth(c);
    }

    /** Spacing that text drawing puts after each glyph but the last. */
    public static int charSpacing(int fontIndex) {
        return 1;
    }

    public static int fontHeight(int fontIndex) {
        return font(fontIndex).getHeight();
    }

    public static int imageWidth(int imageId) {
        return image(imageId).getWidth();
    }

    public static int imageHeight(int imageId) {
        return image(imageId).getHeight();
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public int getClipX() {
        return graphics.getClipX();
    }

    public int getClipY() {
        return graphics.getClipY();
    }

    public int getClipWidth() {
        return graphics.getClipWidth();
    }

    public int getClipHeight() {
        return graphics.getClipHeight();
    }

    public void setColour(int rgb) {
        graphics.setColor(rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void setFont(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /** Rectangle style for drawStyledRect: 1 filled in the fill colour, 2 outlined in the colour. */
    public void setRectStyle(int style) {
        rectStyle = style;
    }

    public void setFillColour(int rgb) {
        fillColour = rgb;
    }

    public void drawStyledRect(int x, int y, int width, int height) {
        if (rectStyle == 1) {
            // Saves and restores the current colour, so drawing after the fill keeps the colour
            // set by setColour.
            int colour = graphics.getColor();
            graphics.setColor(fillColour);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(colour);
        } else {
            // Any style other than 1 outlines. drawRect covers width+1 by height+1 pixels, so the
            // minus one keeps the outline to width by height.
            graphics.drawRect(x, y, width - 1, height - 1);
        }
    }

    public void drawString(String text, int x, int y, int anchor) {
        Font font = font(fontIndex);
        int spacing = charSpacing(fontIndex);
        // Measures the width as drawn: glyph widths plus spacing between glyphs only. Widths 5, 6
        // and 4 with spacing 1 give 17; empty text gives 0.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += font.charWidth(text.charAt(i)) + (i == 0 ? 0 : spacing);
        }
        // HCENTER wins over RIGHT, and the halving rounds down, so width 17 moves x left by 8.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        // Moves y to the glyph top: by half the height for VCENTER, all of it for BOTTOM, the
        // baseline position for BASELINE, and nothing for TOP.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.getBaselinePosition();
        }
        graphics.setFont(font);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The anchor is already applied, so each glyph is drawn top-left. The font set above
            // stays on the Graphics after the call.
            graphics.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(c) + spacing;
        }
    }

    public void drawImage(int imageId, int x, int y, int anchor) {
        graphics.drawImage(image(imageId), x, y, anchor);
    }

    public void drawImage(int imageId, int x, int y, int anchor, int transform) {
        Image image = image(imageId);
        // Draws the whole image as one region so the transform applies; the anchor is taken
        // against the transformed image.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
