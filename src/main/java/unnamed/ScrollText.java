/*
 * Draws a bordered box of text held in a StringBuffer, which scrolls 5 pixels per step. paint
 * draws the text from scrollY and stores in textBottom the y where drawing ended. scroll reads
 * textBottom and scrollY to decide whether text lies below or above the area, so paint must have
 * run since the last change before scroll can judge correctly. The side icons are cut from one
 * image sheet using regions from Tables.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollText {
    public TextRenderer font;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public boolean drawBorder;
    public boolean drawSeparator;
    public Image icons;
    public int borderColor;
    public int lineColor;
    public int padding;
    public int align;
    /**
     * Anchor x for the text, chosen by align in the constructor.
     */
    public int textX;
    /**
     * Top y of the text; it moves above areaY as the text is scrolled up.
     */
    public int scrollY;
    /**
     * y returned by the last drawText call; it starts at areaY + padding, so scrolling up does
     * nothing until paint has run.
     */
    public int textBottom;
    public StringBuffer text;
    /**
     * Number of whole font heights by which the text top lies above the area.
     */
    private int scrollSteps;
    private int pageCount;
    private boolean fillBackground;
    private int fillColor;
    
    {
        this.borderColor = 0;
        this.lineColor = 15002604;
        this.fillBackground = false;
    }
    
    public ScrollText(final TextRenderer font, final int areaX, final int areaY, final int areaWidth, final int areaHeight, final int padding, final int align, final boolean drawBorder, final boolean drawSeparator) {
        this.font = font;
        this.text = new StringBuffer("");
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.padding = padding;
        this.drawBorder = drawBorder;
        this.align = align;
        this.drawSeparator = drawSeparator;
        this.scrollY = (this.textBottom = this.areaY + this.padding);
        this.textX = this.areaX + this.padding;
        // align 1 centres the text and align 2 anchors it at the right edge less twice the
        // padding; any other value anchors it at the left plus padding. For example, areaX 10,
        // width 200 and padding 4 give 110, 202 or 14.
        if (this.align == 1) {
            this.textX = this.areaX + (this.areaWidth >> 1);
        }
        else if (this.align == 2) {
            this.textX = this.areaX + this.areaWidth - this.padding * 2;
        }
        try {
            this.icons = Image.createImage("/iconos-scroller.png");
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        this.scrollSteps = 0;
        this.calcPages();
    }
    
    /**
     * pageCount is the smallest n for which n font heights cover areaHeight, plus scrollSteps. For
     * example, height 100 and font height 16 give 7, because 6*16 = 96 falls short.
     */
    private void calcPages() {
        this.pageCount = 0;
        while (this.pageCount * TextRenderer.getFontHeight() < this.areaHeight) {
            ++this.pageCount;
        }
        this.pageCount += this.scrollSteps;
    }
    
    public final void appendText(String string, final boolean newLine) {
        if (newLine) {
            // The prefix is a backslash followed by n, two characters, not a newline character.
            string = "\\n" + string;
        }
        this.text.append(string);
        System.gc();
    }
    
    public final void paint(final Graphics graphics) {
        if (this.fillBackground) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
        }
        if (this.drawBorder) {
            graphics.setColor(this.borderColor);
            graphics.drawRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
        }
        // Clips one pixel inside the border so text cannot overwrite it; the full clip is then
        // restored for the icons.
        graphics.setClip(this.areaX + 1, this.areaY + 1, this.areaWidth - 2, this.areaHeight - 2);
        this.textBottom = this.font.drawText(graphics, this.text.toString(), this.textX, this.scrollY, this.align, this.areaWidth - this.padding * 2, 0);
        graphics.setClip(0, 0, 352, 416);
        final int iconX = this.areaX + this.areaWidth;
        BrainGameCanvas.drawImageRegion(graphics, this.icons, Tables.barIconRegion[0], Tables.barIconRegion[1], Tables.barIconRegion[2], Tables.barIconRegion[3], iconX, this.areaY + (this.areaHeight >> 1) - (Tables.barIconRegion[3] >> 1), 0, 0);
        // The arrows and the separator appear only while the text overflows the area at either
        // end.
        if (this.textBottom > this.areaY + this.areaHeight || this.scrollY < this.areaY) {
            if (this.icons == null) {
                return;
            }
            graphics.setColor(7109515);
            if (this.textBottom > this.areaY + this.areaHeight) {
                this.drawDownIcon(graphics);
            }
            if (this.scrollY < this.areaY) {
                this.drawUpIcon(graphics);
            }
            if (this.drawSeparator) {
                graphics.setColor(this.lineColor);
                graphics.drawLine(this.areaX + 10, this.areaY + this.areaHeight - 1, this.areaX + this.areaWidth - 20, this.areaY + this.areaHeight - 1);
            }
        }
    }
    
    // direction 0 scrolls the text up, 1 scrolls it down
    public final void scroll(final int direction) {
        if (direction == 0) {
            // Text moves up only while its end lies below the area. scrollSteps then grows until
            // the text top is less than one font height beyond areaY. For example, areaY 50, font
            // height 16 and scrollY 30 give scrollSteps 1.
            if (this.textBottom > this.areaY + this.areaHeight) {
                this.scrollY -= 5;
                while (this.scrollY + this.scrollSteps * TextRenderer.getFontHeight() < this.areaY - TextRenderer.getFontHeight()) {
                    ++this.scrollSteps;
                }
            }
        }
        else if (direction == 1 && this.scrollY < this.areaY) {
            this.scrollY += 5;
            while (this.scrollY + this.scrollSteps * TextRenderer.getFontHeight() > this.areaY) {
                --this.scrollSteps;
            }
        }
        this.calcPages();
    }
    
    private void drawUpIcon(final Graphics graphics) {
        final int iconX = this.areaX + this.areaWidth;
        // The up icon sits just above the centred bar icon. offset shifts it and the down icon in
        // opposite directions.
        BrainGameCanvas.drawImageRegion(graphics, this.icons, Tables.upIconRegion[0], Tables.upIconRegion[1], Tables.upIconRegion[2], Tables.upIconRegion[3], iconX, this.areaY + (this.areaHeight >> 1) - Tables.upIconRegion[3] - (Tables.barIconRegion[3] >> 1) - BrainGameCanvas.offset, 0, 0);
    }
    
    private void drawDownIcon(final Graphics graphics) {
        final int iconX = this.areaX + this.areaWidth;
        BrainGameCanvas.drawImageRegion(graphics, this.icons, Tables.downIconRegion[0], Tables.downIconRegion[1], Tables.downIconRegion[2], Tables.downIconRegion[3], iconX, this.areaY + (this.areaHeight >> 1) + (Tables.barIconRegion[3] >> 1) + BrainGameCanvas.offset, 0, 0);
    }
}
