/*
 * Holds the pixel positions and sizes that ListMenu uses to place its item rows, selection cursor,
 * wrapped-title panel and scrollbar.
 */
package userapp;

/**
 * Layout constants in pixels. ListMenu reads some of these and repeats others as literals, so
 * moving anything means checking both places.
 */
final class LayoutMetrics {
    public static final int headerPadding = 12;
    public static final int menuTopOffset = 40;
    /**
     * ListMenu.paint picks one of the three origins A, B and C by mode: A for hidden mode, B for
     * list and scroll modes, C for detail mode.
     */
    public static final int listLeftA = 75;
    public static final int listTopA = 124;
    public static final int listLeftB = 50;
    public static final int listTopB = 130;
    public static final int listLeftC = 41;
    public static final int listTopC = 140;
    /**
     * Added to x after each item row while y grows by 12, so rows slant left; in list mode row 2
     * starts at x 50 - 18 = 32.
     */
    public static final int rowXStep = -9;
    public static final int footerOffset = 12;
    /**
     * Offsets from an item's text origin to the selection cursor image.
     */
    public static final int cursorXOffset = -23;
    public static final int cursorYOffset = -5;
    public static final int itemPadding = 8;
    public static final int itemPaddingAlt = 8;
    public static final int innerTop = 35;
    /**
     * With ListMenu's padding of 2 on each side, the title wraps to 174 - 4 = 170 pixels.
     */
    public static final int panelWidth = 174;
    public static final int panelHeight = 111;
    public static final int scrollbarTop = 39;
    /**
     * Used as the horizontal centre of both the scrollbar track and its thumb.
     */
    public static final int barLeft = 150;
    public static final int barRight = 189;
    public static final int barSpacing = 4;
    public static final int panelInset = 20;
    public static final int textLeft = 15;
    public static final int noOffset = 0;
    public static final int scrollStep = 5;
    public static final int scrollStepAlt = 5;
    public static final int captionOffset = 15;
    public static final int captionWidth = 26;
    public static final int iconSpacing = 4;
    public static final int iconInset = 20;
    public static final int itemHeightLimit = 100;
}
