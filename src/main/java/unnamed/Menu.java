/*
 * Keeps one on-screen menu at a time. setMenu turns a menu id into a list of item ids, and
 * itemLabel resolves each id to a line of BrainGameCanvas.textres. drawMenu paints a window of
 * visibleCount labels starting at scrollOffset, with an arrow beside the selected one, and
 * navigate moves selectedIndex and that window with wrap-around. The arrow images are static, so
 * every Menu shares them; reset drops them and setMenu reloads them. setMenu must run before
 * isSelected, drawMenu or navigate, since all of them read itemIds.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu {
    /**
     * Shared by every instance. drawMenu draws upArrow above the first line, and draws it again
     * through drawImageTransformed with mode 3 below the last line.
     */
    public static Image upArrow;
    public static Image rightArrow;
    /**
     * Set by setMenu; the value -1 makes drawMenu draw nothing and return its y argument.
     */
    public int menuId;
    public int[] itemIds;
    /**
     * Number of lines drawn. buildItemIds sets it to the full item count, so scrolling and the
     * scroll arrows only come into play when a caller lowers it afterwards.
     */
    public int visibleCount;
    public String[] itemLabels;
    /**
     * Absolute index into itemIds, not relative to the visible window.
     */
    public int selectedIndex;
    /**
     * Index of the first item drawn.
     */
    public int scrollOffset;

    public Menu() {
        loadArrows();
    }

    /**
     * Loads each arrow only while it is null, so later calls do no work. An IOException is printed
     * and leaves that image null; drawMenu checks only upArrow for null before using it.
     */
    private static void loadArrows() {
        try {
            if (upArrow == null) {
                upArrow = Image.createImage("/menuArrows_up.png");
            }
            if (rightArrow == null) {
                rightArrow = Image.createImage("/menuArrows_right.png");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Maps a menu id to its item ids and sets visibleCount to their number. Menu 0 gets one entry
     * per code in BrainGameCanvas.languages, where code n becomes id n+1 for codes 0 to 7; for
     * example, languages {0, 2} give items {1, 3}. A code outside 0 to 7 leaves id 0, which
     * itemLabel shows as its default text.
     */
    private int[] buildItemIds(final int id) {
        int[] items = null;
        switch (id) {
            case 0: {
                items = new int[BrainGameCanvas.languages.length];
                for (int n = 0; n < BrainGameCanvas.languages.length; ++n) {
                    switch (BrainGameCanvas.languages[n]) {
                        case 0: {
                            items[n] = 1;
                            break;
                        }
                        case 1: {
                            items[n] = 2;
                            break;
                        }
                        case 2: {
                            items[n] = 3;
                            break;
                        }
                        case 3: {
                            items[n] = 4;
                            break;
                        }
                        case 4: {
                            items[n] = 5;
                            break;
                        }
                        case 5: {
                            items[n] = 6;
                            break;
                        }
                        case 6: {
                            items[n] = 7;
                            break;
                        }
                        case 7: {
                            items[n] = 8;
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                items = new int[] { 10, 11, 12, 13, 14, 15 };
                break;
            }
            case 2: {
                items = new int[] { 20, 21 };
                break;
            }
            case 3: {
                // Item 27 is offered only when more than one language exists.
                if (BrainGameCanvas.languages.length > 1) {
                    items = new int[] { 25, 27, 28 };
                    break;
                }
                items = new int[] { 25, 28 };
                break;
            }
            case 4: {
                items = new int[] { 31, 32, 33, 34 };
                break;
            }
        }
        this.visibleCount = items.length;
        return items;
    }

    /**
     * Maps an item id to its text line. Ids 1 to 8 and 10 to 14 read line id-1, and the other
     * known ids use fixed lines. Any unknown id, including 0, yields the fixed default string.
     */
    private static String itemLabel(final int id) {
        String txt = null;
        switch (id) {
            case 1: {
                txt = BrainGameCanvas.textres.getLine(0);
                break;
            }
            case 2: {
                txt = BrainGameCanvas.textres.getLine(1);
                break;
            }
            case 3: {
                txt = BrainGameCanvas.textres.getLine(2);
                break;
            }
            case 4: {
                txt = BrainGameCanvas.textres.getLine(3);
                break;
            }
            case 5: {
                txt = BrainGameCanvas.textres.getLine(4);
                break;
            }
            case 6: {
                txt = BrainGameCanvas.textres.getLine(5);
                break;
            }
            case 7: {
                txt = BrainGameCanvas.textres.getLine(6);
                break;
            }
            case 8: {
                txt = BrainGameCanvas.textres.getLine(7);
                break;
            }
            case 10: {
                txt = BrainGameCanvas.textres.getLine(9);
                break;
            }
            case 11: {
                txt = BrainGameCanvas.textres.getLine(10);
                break;
            }
            case 12: {
                txt = BrainGameCanvas.textres.getLine(11);
                break;
            }
            case 13: {
                txt = BrainGameCanvas.textres.getLine(12);
                break;
            }
            case 14: {
                txt = BrainGameCanvas.textres.getLine(13);
                break;
            }
            case 15: {
                txt = BrainGameCanvas.textres.getLine(39);
                break;
            }
            case 20: {
                txt = BrainGameCanvas.textres.getLine(24);
                break;
            }
            case 21: {
                txt = BrainGameCanvas.textres.getLine(25);
                break;
            }
            case 25: {
                txt = BrainGameCanvas.textres.getLine(15);
                if (BrainGameCanvas.isPlayingMusic) {
                    txt = txt + ": " + BrainGameCanvas.textres.getLine(40);
                    break;
                }
                txt = txt + ": " + BrainGameCanvas.textres.getLine(41);
                break;
            }
            case 27: {
                txt = BrainGameCanvas.textres.getLine(16);
                break;
            }
            case 28: {
                txt = BrainGameCanvas.textres.getLine(17);
                break;
            }
            case 31: {
                txt = BrainGameCanvas.textres.getLine(18);
                break;
            }
            case 32: {
                txt = BrainGameCanvas.textres.getLine(20);
                break;
            }
            case 33: {
                txt = BrainGameCanvas.textres.getLine(19);
                break;
            }
            case 34: {
                txt = BrainGameCanvas.textres.getLine(21);
                break;
            }
            default: {
                txt = "MENU ITEM INDEFINIDO";
                break;
            }
        }
        return txt;
    }

    /**
     * Re-resolves the labels for the current item ids without touching selection or scroll, e.g.
     * after textres or isPlayingMusic changes.
     */
    public final void refreshLabels() {
        this.itemLabels = new String[this.itemIds.length];
        for (int i = 0; i < this.itemIds.length; ++i) {
            this.itemLabels[i] = itemLabel(this.itemIds[i]);
        }
    }

    public final void setMenu(final int id) {
        // Reloads the arrows first because reset may have cleared them.
        loadArrows();
        this.menuId = id;
        // A new menu always opens with the first item selected and no scroll.
        this.scrollOffset = (this.selectedIndex = 0);
        this.itemIds = this.buildItemIds(this.menuId);
        this.itemLabels = new String[this.itemIds.length];
        for (int i = 0; i < this.itemIds.length; ++i) {
            this.itemLabels[i] = itemLabel(this.itemIds[i]);
        }
    }

    /**
     * Compares the id under the cursor, so callers test by item id rather than by position.
     */
    public final boolean isSelected(final int itemId) {
        return this.itemIds[this.selectedIndex] == itemId;
    }

    // returns the y position of the selected item
    public final int drawMenu(final Graphics graphics, final int x, final int y, final int align, final int lineSpacing, final int highlightColor, final int selectedFont, final int normalFont) {
        if (this.menuId == -1) {
            return y;
        }
        int selectedY = 0;
        // BrainGameCanvas.offset is refreshed once per draw. It shifts the selection arrow
        // horizontally and the two scroll arrows vertically.
        BrainGameCanvas.updateOffset();
        int selected = 0;
        int lineY = y;
        for (int i = 0; i < this.visibleCount; ++i) {
            // Each line starts in normalFont. Only the line whose absolute index equals
            // selectedIndex switches to selectedFont, gets highlightColor (the others pass -1) and
            // records selectedY. If the selected item is outside the window, 0 is returned.
            selected = 0;
            TextRenderer.selectFont(normalFont);
            if (i + this.scrollOffset == this.selectedIndex) {
                selected = 1;
                TextRenderer.selectFont(selectedFont);
                selectedY = lineY;
                // The arrow sits its own width plus 10 pixels left of x and is centred vertically
                // on half the font height.
                BrainGameCanvas.drawImageAnchored(graphics, Menu.rightArrow, x - Menu.rightArrow.getWidth() - 10 + BrainGameCanvas.offset, selectedY + TextRenderer.getHalfFontHeight() - (Menu.rightArrow.getHeight() >> 1), 0);
            }
            // drawTextSpaced returns the y below the drawn text, so the next line starts there
            // plus lineSpacing; text width is limited to 352 - x.
            lineY = BrainGameCanvas.font.drawTextSpaced(graphics, this.itemLabels[i + this.scrollOffset], x, lineY, align, 352 - x, 0, (selected != 0) ? highlightColor : -1) + lineSpacing;
        }
        // Removes the spacing added after the last line, so the lower arrow sits 5 pixels under
        // the text itself.
        final int bottomY = lineY - lineSpacing;
        // Draws the upper indicator only when lines are hidden above the window.
        if (this.visibleCount < this.itemIds.length && this.scrollOffset > 0 && Menu.upArrow != null) {
            BrainGameCanvas.drawImageAnchored(graphics, Menu.upArrow, x - (Menu.upArrow.getWidth() >> 1), y - Menu.upArrow.getHeight() - 5 - BrainGameCanvas.offset, 0);
        }
        // Draws the lower indicator only when items remain below the window.
        if (this.visibleCount < this.itemIds.length && this.scrollOffset + this.visibleCount < this.itemIds.length && Menu.upArrow != null) {
            BrainGameCanvas.drawImageTransformed(graphics, Menu.upArrow, x - (Menu.upArrow.getWidth() >> 1), bottomY + 5 + BrainGameCanvas.offset, 3, 0);
        }
        return selectedY;
    }

    // direction 0 moves up, 1 moves down; both wrap around
    public final void navigate(final int direction) {
        // Trace with 6 items and visibleCount 4. Moving down from index 3 to 4 sets scrollOffset
        // to 1, moving to 5 sets it to 2, and one more step wraps to index 0 with offset 0. Moving
        // up from 0 wraps to index 5 with offset 6-4 = 2.
        boolean scrollable = false;
        if (this.visibleCount < this.itemIds.length) {
            scrollable = true;
        }
        if (direction == 0) {
            // When the cursor is at the top of a scrolled window, the window shifts up one before
            // the cursor moves, so the cursor stays visible.
            if (scrollable && this.scrollOffset > 0 && this.selectedIndex == this.scrollOffset) {
                --this.scrollOffset;
            }
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemIds.length - 1;
                if (scrollable) {
                    this.scrollOffset = this.itemIds.length - this.visibleCount;
                    return;
                }
                this.scrollOffset = 0;
            }
        }
        else if (direction == 1) {
            ++this.selectedIndex;
            // The window advances only after the cursor has passed the first visibleCount
            // positions and items remain below it.
            if (scrollable && this.selectedIndex >= this.visibleCount && this.scrollOffset + this.visibleCount < this.itemIds.length) {
                ++this.scrollOffset;
            }
            if (this.selectedIndex >= this.itemIds.length) {
                this.scrollOffset = (this.selectedIndex = 0);
            }
        }
    }

    /**
     * Clears the shared arrow images for every instance and drops the labels. setMenu must be
     * called again before drawing, because it reloads the arrows and rebuilds the labels.
     */
    public final void reset() {
        this.selectedIndex = (this.scrollOffset = 0);
        Menu.upArrow = null;
        Menu.rightArrow = null;
        this.itemLabels = null;
    }
}
