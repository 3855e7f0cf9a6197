/*
 * Holds a small on-screen menu: a fixed-capacity list of text items with per-item flags, a
 * word-wrapped scrollable title panel, an optional subtitle and two soft-key labels, which paint
 * draws in a layout chosen by mode. open() must run first, because it resets everything and
 * allocates the arrays that addItem, paint and the key handlers index. In list mode a key press
 * moves the selection and skips disabled items; in detail mode it sets a held flag, and tick turns
 * that flag into an 8-pixel scroll on each call. In custom mode tick instead counts
 * timeoutCountdown down until isTimedOut reports true. Many mutators set the shared
 * GameCanvas.redrawRequested flag so the screen gets redrawn.
 */
package userapp;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import portinglib.GraphicsContext;
import portinglib.TextTable;

final class ListMenu {
    public static final int MODE_HIDDEN = 0;
    public static final int MODE_LIST = 1;
    public static final int MODE_DETAIL = 2;
    public static final int MODE_SCROLL = 3;
    public static final int MODE_CUSTOM = 4;
    public static final int FLAG_DISABLED = 0x01;

    /**
     * Title lines produced by wrapTitle and drawn by drawWrappedLines.
     */
    private String[] wrappedLines = null;
    private static int scrollDelay = 0;

    int mode = MODE_HIDDEN;
    String[] items = null;
    int[] itemFlags = null;
    String leftLabel;
    String rightLabel;
	int itemCount = 0;
	int selectedIndex = 0;
	int maxItems = 0;
	int pendingImageId = -1;
	int pendingColour = 0;
	/**
	 * Only tick in MODE_CUSTOM lowers this; neither reset() nor open() restores it.
	 */
	int timeoutCountdown = 2000;
	private String title = null;
	String subtitle = null;
    int lineHeight;
    /**
     * Holds the total number of wrapped title lines, not only those currently in view.
     */
    private int visibleLineCount;
    int scrollOffset;
    /**
     * Largest allowed scrollOffset in pixels; 0 means the title fits and paint draws no scrollbar.
     */
    int maxScroll;
    int padding;
    /**
     * Set by key presses in MODE_DETAIL and read by tick; if both flags are set, up takes
     * priority.
     */
    boolean upHeld;
    boolean downHeld;

    void open(int capacity, int modeValue) {
        GameCanvas.redrawRequested = true;
        // reset() sets mode to MODE_HIDDEN, so the new mode must be assigned after this call.
        reset();
        mode = modeValue;
        maxItems = capacity;
        // items and itemFlags share the capacity, so each index that addItem fills also has a flag
        // slot.
        items = new String[maxItems];
        this.itemFlags = new int[maxItems];
        if (modeValue == MODE_SCROLL) {
            // Scroll mode gets both labels; detail mode gets only a right label, and its left
            // label stays null from reset, so paint hides it.
            setLabel(48, true);
            setLabel(49, false);
        } else if (modeValue == MODE_DETAIL) {
            setLabel(51, false);
        } else {
            setLabel(50, true);
            setLabel(51, false);
        }
        padding = 2;
        // reset() has just cleared the title, so this only raises the redraw flag until setTitle
        // supplies text.
        wrapTitle();
    }

    /**
     * subtitle, scrollOffset, maxScroll, visibleLineCount and timeoutCountdown survive a reset.
     */
    void reset() {
        wrappedLines = null;
        if (title != null) {
            title = null;
        }
        if (items != null) {
            for (int i = 0; i < maxItems; i++) {
                if (items[i] != null) {
                    items[i] = null;
                }
            }
            items = null;
        }
        this.itemFlags = null;
        leftLabel = null;
        rightLabel = null;
        mode = MODE_HIDDEN;
        maxItems = 0;
        itemCount = 0;
        selectedIndex = 0;
    }

    void tick(int delta) {
        // Moves 8 pixels per call whatever delta is, clamped to 0..maxScroll; downward motion also
        // needs maxScroll > 0.
        if (upHeld) {
            this.scrollOffset -= 8;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (this.downHeld && this.maxScroll > 0) {
            this.scrollOffset += 8;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
        }
        if (this.mode == MODE_CUSTOM) {
            this.timeoutCountdown -= delta;
        }
    }

    /**
     * Greedy word wrap: it builds each word char by char, adds it to the line at the next space or
     * newline, and ends a line when the next character would overflow width. Empty text still
     * yields one empty line, because the do-while emits a line before it tests. A word longer than
     * an empty line is split at the overflow point.
     */
    public static String[] wrapText(String text, int width, int fontIndex) {
        GameCanvas.redrawRequested = true;
        Vector lines = new Vector();
        int textIndex;
        String currentWord;
        String currentLine;
        int currentLineWidth;
        int wordWidth;
        int charWidth;
        int spaceWidth;
        
        boolean isFirstCharOnLine;

        
        textIndex = 0;
        currentWord = "";
        wordWidth = 0;
        // One gap between words costs a space glyph plus the inter-character spacing.
        spaceWidth = GraphicsContext.charWidth(fontIndex, ' ') + GraphicsContext.charSpacing(fontIndex);

        do {
            currentLine = "";
            currentLineWidth = 0;
            isFirstCharOnLine = true;
            
            // The index runs one past the end and reads a virtual space there, so the last word
            // gets flushed into the line.
            for (; textIndex <= text.length(); textIndex++) {
                
                char currentChar = (textIndex == text.length()) ? ' ' : text.charAt(textIndex);
                
                if (currentChar == '\n' || currentChar == ' ') {
                    if (currentWord.length() != 0) {
                        if (currentLine.length() != 0) {
                            currentLine = new StringBuffer().append(currentLine).append(' ').toString();
                            currentLineWidth += spaceWidth;
                        }
                        currentLine = new StringBuffer().append(currentLine).append(currentWord).toString();
                        currentLineWidth += wordWidth;
                    }
                    
                    currentWord = "";
                    wordWidth = 0;

                    // A newline is consumed and ends the line; a trailing newline adds no empty
                    // line, because the outer loop then stops.
                    if (currentChar == '\n') { textIndex++; break; }
                    continue;
                }
                
                charWidth = GraphicsContext.charWidth(fontIndex, currentChar);
                // Spacing is added before every character except the very first one on the line.
                if (isFirstCharOnLine) { isFirstCharOnLine = false; }
                else { charWidth += GraphicsContext.charSpacing(fontIndex); }
                
                // Counts a word gap only when the line already has text, matching the space that
                // the flush at 171 will insert.
                if (currentLineWidth + ((currentLineWidth == 0) ? 0 : spaceWidth) +
                    wordWidth + charWidth <= width) {
                    currentWord = new StringBuffer().append(currentWord).append(currentChar).toString();
                    wordWidth += charWidth;
                }
                else {
                    // The line is empty, so the partial word is emitted by itself; otherwise the
                    // unfinished word stays in currentWord and starts the next line.
                    if (currentLine.length() <= 0) {
                        currentLine = new StringBuffer().append("").append(currentWord).toString();
                        currentLineWidth = wordWidth;
                        currentWord = "";
                        wordWidth = 0;
                    }
                    // textIndex is not advanced, so the overflowing character is retried on the
                    // next line.
                    break;
                }
            }
            
            lines.addElement(currentLine);
            
        } while (textIndex < text.length());
        
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    
    /**
     * Paints the panel black, then draws only the wrapped lines that overlap the window from
     * scrollY to scrollY + height.
     */
    private void drawWrappedLines(GraphicsContext g, int x, int y, int scrollY, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColour(0);
        g.fillRect(x, y, width, height);

        int linesLeft = this.visibleLineCount;
        int i;
        if (linesLeft != 0) {
            g.setFont(6);
            g.setColour(0x60A0FF);

            int lineY = 0;
            for (i = 0; --linesLeft >= 0 &&
                lineY + lineHeight < scrollY &&
                i < this.visibleLineCount; i++, lineY += lineHeight) {
                // skip lines above viewport
            }
            // The failed loop test still decremented linesLeft, so this restores the count for the
            // drawing loop.
            linesLeft++;

            for (;--linesLeft >= 0 &&
                lineY < scrollY + height &&
                i < this.visibleLineCount; i++, lineY += lineHeight) {
                g.drawString(this.wrappedLines[i], x, y + (lineY - scrollY), 20);
            }
        }
    }

    // switches layout based on mode and draws header icons, panel, items, selection
    // cursor, and footer labels
	void paint(GraphicsContext g) {
		int selectorIcon = -1;
        int headerIcon = -1;
        int footerLeftIcon = -1;
        int footerRightIcon = -1;
        int footerCenterIcon = -1;
        int originX = 0;
        int originY = 0;
        int listX = 0;
        int listY = 0;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
		int clipH = 0;
        
        int screenWidth = GameCanvas.screenWidth();
		int screenHeight = GameCanvas.screenHeight();

        switch (this.mode) {
        
            // Hidden mode still draws the scene, the header and the items, using list origin A.
            case MODE_HIDDEN:
            	footerLeftIcon = 652;
            	headerIcon = 643;
            	footerRightIcon = 644;
            	footerCenterIcon = 645;
            	SceneRenderer.paint( g );
            	listX = LayoutMetrics.listLeftA;
            	listY = LayoutMetrics.listTopA;
                break;
            
            case MODE_LIST:
            case MODE_SCROLL:
            	footerLeftIcon = 652;
            	headerIcon = 643;
            	footerRightIcon = 644;
            	footerCenterIcon = 645;
            	selectorIcon = 647;
            	listX = LayoutMetrics.listLeftB;
            	listY = LayoutMetrics.listTopB;
                break;
            
            case MODE_DETAIL:
            	footerLeftIcon = 652;
            	headerIcon = 643;
            	footerRightIcon = 644;
            	footerCenterIcon = 645;
            	selectorIcon = 647;
            	listX = LayoutMetrics.listLeftC;
                listY = LayoutMetrics.listTopC;
                break;
            
            // MODE_CUSTOM draws only pendingImageId, centred at half the screen width and height,
            // and skips everything below.
            case MODE_CUSTOM:
            	g.setRectStyle(1);
            	g.setFillColour(this.pendingColour);
            	g.drawStyledRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
            	g.drawImage(this.pendingImageId, originX + screenWidth / 2, originY + screenHeight / 2, 3, 0);
                return;
        }
        
        if (footerLeftIcon != -1) {
            g.drawImage(footerLeftIcon, originX, originY + 40, 20);
        }
        if (footerCenterIcon != -1) {
            g.drawImage(footerCenterIcon, screenWidth / 2, originY + screenHeight, 33);
        }
        if (footerRightIcon != -1) {
            g.drawImage(footerRightIcon, screenWidth / 2, originY, 17, 0);
        }
        if (headerIcon != -1) {
            g.drawImage(headerIcon, screenWidth / 2, originY + LayoutMetrics.headerPadding, 17, 0);
        }
        if (selectorIcon != -1) {
            g.drawImage(selectorIcon, 5, 5, 20);
        }
        
        // The title panel and scrollbar appear only in list, detail and scroll modes, and only
        // once a title is set.
        if ((this.mode == MODE_LIST || this.mode == MODE_DETAIL || this.mode == MODE_SCROLL) && 
            this.title != null) {

            clipX = (originX + 8) + this.padding;
            clipY = (originY + LayoutMetrics.innerTop) + this.padding;
            clipW = LayoutMetrics.panelWidth - (this.padding * 2);
            clipH = LayoutMetrics.panelHeight - (this.padding * 2);

            g.setClip(clipX, clipY, clipW, clipH);
            drawWrappedLines(g, clipX, clipY, this.scrollOffset, clipW, clipH);
            // Restores a full-screen clip so the scrollbar and items outside the panel can draw.
            g.setClip(originX, originY, screenWidth, screenHeight);
            
            int sbH = GraphicsContext.imageHeight(648);
            if (this.maxScroll > 0) {
                int sbW = GraphicsContext.imageWidth(648);
                g.setColour(0x264359);
                g.fillRect(LayoutMetrics.barRight - sbW / 2, LayoutMetrics.scrollbarTop, sbW,
                           LayoutMetrics.panelHeight);
                // The thumb centre runs from scrollbarTop + sbH/2 at offset 0 to scrollbarTop +
                // 111 - sbH/2 at maxScroll, which keeps the thumb inside the track; the maxScroll
                // > 0 guard prevents division by zero.
                g.drawImage(648, LayoutMetrics.barRight, LayoutMetrics.scrollbarTop + sbH / 2 +
                                     (LayoutMetrics.panelHeight - sbH) *
                                     this.scrollOffset / this.maxScroll, 3);
            } 
        }

        int itemXPos = originX + listX;
        int itemYPos = originY + listY;

        // Only added items are drawn; the selected row gets the cursor image and the bright
        // colour.
        for (int i = 0; i < this.itemCount; i++) {
            if (i == this.selectedIndex) {
                g.drawImage(646, itemXPos + LayoutMetrics.cursorXOffset,
                            itemYPos + LayoutMetrics.cursorYOffset, 20);
            }
            if (i == this.selectedIndex) {
                g.setColour(0xB0F0FF);
            } else {
                g.setColour(0x55CC);
            }

            // Disabled items switch to font 4 and stay drawn, though navigation skips them.
            if ((this.itemFlags[i] & FLAG_DISABLED) != 0) {
                g.setFont(4);
            } else {
                g.setFont(5);
            }
            
            g.drawString(this.items[i], itemXPos, itemYPos, 20);
            itemXPos += LayoutMetrics.rowXStep;
            itemYPos += 12;
        }
        
        // The subtitle is drawn only in detail mode.
        if (this.mode == MODE_DETAIL && this.subtitle != null) {
            g.setFont(5);
            g.drawString(this.subtitle, originX + 15,
                         originY + 26, 20);
        }

        g.setFont(5);
        // Soft-key labels sit at the bottom corners, 15 pixels in from each side, and a null label
        // is not drawn.
        if (this.leftLabel != null) {
            g.drawString(this.leftLabel, originX + 15,
                         originY + (screenHeight - 0), 36);
        }
        if (this.rightLabel != null) {
            g.drawString(this.rightLabel, originX + (screenWidth - 15),
                         originY + (screenHeight - 0), 40);
        }
    }

    /**
     * Draws num horizontal bars inside the title panel's rectangle, with values as percentages;
     * rows and values need at least num entries.
     */
    void drawProgressBars(GraphicsContext g, int num, int[] rows, int[] values) {
    	int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        
        int barMaxW = 156, barH = 6;
        // The panel rectangle is measured from the current clip's origin rather than the screen
        // origin.
        int clipX = (savedClipX + 8) + this.padding;
        int clipY = (savedClipY + LayoutMetrics.innerTop) + this.padding;
        int clipW = LayoutMetrics.panelWidth - (this.padding * 2);
        int clipH = LayoutMetrics.panelHeight - (this.padding * 2);
        
        g.setClip(clipX, clipY, clipW, clipH);
        
        g.setRectStyle(1);
        g.setFillColour(0xFFFF00);
        for (int i = 0; i < num; i++) {
            // Rows are placed in units of lineHeight and shifted by scrollOffset, so the bars
            // scroll with the title text.
            int rowY = (savedClipY + LayoutMetrics.innerTop) + this.padding - this.scrollOffset
                    + (rows[i] * lineHeight);
            
            // Culls rows outside the panel, but keeps rows up to one lineHeight above its top so a
            // partly visible bar still draws.
            if (rowY >= (savedClipY + LayoutMetrics.innerTop) + this.padding - lineHeight && 
                rowY < (savedClipY + LayoutMetrics.innerTop) + LayoutMetrics.panelHeight - this.padding) {
                // The fill width scales 156 by the percentage, so 50 gives 78 pixels.
                g.drawStyledRect(clipX, rowY, barMaxW * values[i] / 100, barH);
            }
        }
        g.setRectStyle(1);
        g.setFillColour(0xFFFF00);
        // The second pass draws four quarter-width rectangles of 39 pixels at x offsets 0, 39, 78
        // and 117 over each visible bar.
        for (int i = 0; i < num; i++) {
            int rowY = (savedClipY + LayoutMetrics.innerTop) + this.padding - this.scrollOffset
                    + (rows[i] * lineHeight);
            
            if (rowY >= (savedClipY + LayoutMetrics.innerTop) + this.padding - lineHeight && 
                rowY < (savedClipY + LayoutMetrics.innerTop) + LayoutMetrics.panelHeight - this.padding) {
                
                g.setRectStyle(2);
                g.setColour(0xFFFFFF);
                g.drawStyledRect(clipX, rowY, barMaxW / 4, barH);
                g.drawStyledRect(clipX + barMaxW / 4, rowY, barMaxW / 4, barH);
                g.drawStyledRect(clipX + barMaxW / 2, rowY, barMaxW / 4, barH);
                g.drawStyledRect(clipX + 3 * barMaxW / 4, rowY, barMaxW / 4, barH);
            }
        }
        // Restores the caller's clip, which was saved on entry.
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

	/**
	 * Returns true when the key was used; in scroll and custom modes both direction keys fall
	 * through unconsumed.
	 */
	boolean handleKeyPressed(int keyCode) {
		boolean consumed = false;
        
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (this.mode == MODE_DETAIL) {
                    this.upHeld = true;
                } else if (this.mode != MODE_SCROLL &&
                           this.mode != MODE_CUSTOM) {
                	// Steps up and wraps from 0 to itemCount - 1, repeating until it lands on an
                	// item without FLAG_DISABLED.
                	do {
                        this.selectedIndex--;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.itemCount - 1;
                        }
                    } while ((this.itemFlags[this.selectedIndex] & FLAG_DISABLED) != 0);
                } else {
                    break;
                }
                consumed = true;
                break;
            
            case -2:
            case Canvas.KEY_NUM8:
                if (this.mode == MODE_DETAIL) {
                    this.downHeld = true;
                } else if (this.mode != MODE_SCROLL &&
                           this.mode != MODE_CUSTOM) {
                    // Steps down and wraps from the last item to 0, skipping disabled items in the
                    // same way.
                    do {
                        this.selectedIndex++;
                        if (this.selectedIndex >= this.itemCount) {
                            this.selectedIndex = 0;
                        }
                    } while ((this.itemFlags[this.selectedIndex] & FLAG_DISABLED) != 0);
                } else {
                    break;
                }
                consumed = true;
                break;
        }
        return consumed;
    }

	// releases held key
    boolean handleKeyReleased(int keyCode) {
        boolean consumed = false;
        
        // Direction keys count as consumed on release in every mode, but only detail mode clears a
        // held flag.
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (this.mode == MODE_DETAIL) {
                    this.upHeld = false;
                }
                consumed = true;
                break;
            
            case -2:
            case Canvas.KEY_NUM8:
                if (this.mode == MODE_DETAIL) {
                    this.downHeld = false;
                }
                consumed = true;
                break;
        }
        return consumed;
    }
    
    public void clearHeldKeys() {
        this.upHeld = false;
        this.downHeld = false;
    }

    /**
     * Returns the title to its top and stops any held scroll, so tick has nothing to move.
     */
    void resetScroll() {
        GameCanvas.redrawRequested = true;
        scrollDelay = 5;
        this.scrollOffset = 0;
        this.upHeld = false;
        this.downHeld = false;
    }

    void onShow() {
    }

    /**
     * Stored for MODE_CUSTOM, where paint fills the screen with the colour and centres the image.
     */
    void setPending(int imageId, int colour) {
        this.pendingImageId = imageId;
        this.pendingColour = colour;
    }

    /**
     * With a delta of 50 per tick, 40 ticks bring the countdown to exactly 0 and the 41st makes
     * this true.
     */
    boolean isTimedOut() {
        return this.timeoutCountdown < 0;
    }

    boolean addItemFromResource(int resourceId) {
        GameCanvas.redrawRequested = true;
        return addItem(TextTable.get(resourceId));
    }
    
    /**
     * Stores a copy in the next free slot; returns false once capacity is reached, and before
     * open() the capacity is 0.
     */
    boolean addItem(String text) {
        boolean result;
        
        if (this.itemCount < this.maxItems) {
            this.items[this.itemCount] = new String(text);
            this.itemCount++;
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    void setTitleFromResource(int resourceId) {
        GameCanvas.redrawRequested = true;
        setTitle(TextTable.get(resourceId));
    }

    /**
     * Re-wrapping also recomputes lineHeight, visibleLineCount and maxScroll.
     */
    void setTitle(String text) {
        if (this.title != null) {
            this.title = null;
        }
        this.title = text;
        wrapTitle();
    }
    
    void setSubtitleFromResource(int resourceId) {
        GameCanvas.redrawRequested = true;
        this.subtitle = TextTable.get(resourceId);
    }

    // left or right soft key label
    void setLabel(int resourceId, boolean isLeft) {
        String labelCopy = null;
        
        // A negative resourceId leaves the label null, which hides it in paint.
        if (isLeft) {
            this.leftLabel = null;
        } else {
            this.rightLabel = null;
        }
        
        if (resourceId >= 0) {
            GameCanvas.redrawRequested = true;
            String labelText = TextTable.get(resourceId);
            labelCopy = new String(labelText);
        }
        
        if (isLeft) {
            this.leftLabel = labelCopy;
        } else {
            this.rightLabel = labelCopy;
        }
    }
    
    int getSelectedIndex() {
        return this.selectedIndex;
    }

	int getItemCount() {
        return this.itemCount;
    }

	// clears or sets a menu item
    void setItemFlag(int index, boolean disabled) {
        if (index >= 0 && index < this.itemCount) {
            if (!disabled) {
                // -FLAG_DISABLED - 1 equals ~FLAG_DISABLED, so enabling clears only bit 0, the bit
                // that makes navigation skip the item. Indexes outside the added items are ignored.
                this.itemFlags[index] &= -FLAG_DISABLED - 1;
            } else {
                this.itemFlags[index] |= FLAG_DISABLED;
            }
        }
    }

	final String getItem(int index) {
        return this.items[index];
    }

    /**
     * Clamps to the capacity rather than to the number of added items; with capacity 0 the index
     * ends up 0.
     */
    public void setSelectedIndex(int index) {
        if (index >= maxItems) {
            index = maxItems - 1;
        }
        if (index < 0) {
            index = 0;
        }
        this.selectedIndex = index;
    }

    void wrapTitle() {
        GameCanvas.redrawRequested = true;
        if (this.title == null) {
            return;
        }
        
        // Row height is font 5's height plus 4, although the lines are wrapped and drawn with font
        // 6.
        this.lineHeight = GraphicsContext.fontHeight(5) + 4;
        
        int wrapWidth = LayoutMetrics.panelWidth - (this.padding * 2);
        this.wrappedLines = wrapText(this.title, wrapWidth, 6);
        this.visibleLineCount = this.wrappedLines.length;
        // maxScroll is the content height plus the padding, minus the panel height; with 14-pixel
        // lines, 10 lines give 140 + 4 - 111 = 33, while 7 lines give 102 - 111, which is clamped
        // to 0.
        this.maxScroll = this.visibleLineCount * this.lineHeight + 2 * this.padding
                - LayoutMetrics.panelHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
}
