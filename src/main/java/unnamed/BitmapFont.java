package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A font cut from a grid image: the charset lists the characters in grid order, row by row, and
 * each pair trims its glyph on the left and on the right within its cell. When the image cannot
 * be loaded the device's system font stands in, and TextRenderer draws through it.
 */
public final class BitmapFont {
    /**
     * Null until the image loads; the constructor then leaves systemFont null, which is what
     * hasFont() tests.
     */
    public Image image;
    public Font systemFont;
    public int charSpacing;
    public int spaceWidth;
    public int systemCharSpacing;
    public int textColor;
    private String charset;
    private int columns;
    private int cellWidth;
    private int cellHeight;
    private int[][] trims;
    private int firstOffset;
    private int nextOffset;
    // the last character looked up, shared by every font until releaseShared()
    private static String lastCharset;
    private static char lastChar;
    private static int lastIndex;

    {
        // White with the black outline TextRenderer draws around system font characters; one
        // pixel between characters leaves room for that outline.
        this.textColor = 16777215;
        this.systemCharSpacing = 1;
    }

    public BitmapFont(final String imagePath, final String charset, final int rows, final int columns, final int cellWidth, final int cellHeight, final int[][] trims, final int charSpacing, final int firstOffset, final int nextOffset) {
        this.charset = charset;
        this.columns = columns;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.trims = trims;
        this.firstOffset = firstOffset;
        this.nextOffset = nextOffset;
        try {
            this.image = Image.createImage(imagePath);
            this.charSpacing = charSpacing;
            // A space is a third of a cell, so 12 pixel cells give 4.
            this.spaceWidth = cellWidth / 3;
        }
        catch (IOException ioe) {
            // The spacing of the glyph image does not fit the system font's own widths.
            this.systemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            // The instance initializer has already run, so systemCharSpacing is 1 here.
            this.charSpacing = this.systemCharSpacing;
            this.spaceWidth = this.systemFont.charWidth(' ');
        }
    }

    // position of the character in the charset, -1 when it is not there
    private int indexOf(final char ch) {
        // The charset is compared by reference, so fonts built from one string share the cached
        // entry. A null lastCharset always forces a fresh lookup.
        if (BitmapFont.lastCharset != this.charset || BitmapFont.lastChar != ch) {
            BitmapFont.lastCharset = this.charset;
            BitmapFont.lastChar = ch;
            BitmapFont.lastIndex = this.charset.indexOf(ch);
        }
        return BitmapFont.lastIndex;
    }

    /**
     * A character outside the charset, the space among them, is 0 wide; callers advance it by
     * spaceWidth.
     */
    public final int charWidth(final char ch) {
        final int index = this.indexOf(ch);
        if (index == -1) {
            return 0;
        }
        // The charset still decides the 0 width, even when the system font measures the character.
        if (this.hasFont()) {
            return this.systemFont.charWidth(ch);
        }
        // For example, a 12 pixel cell trimmed {2, 3} gives a glyph 7 wide.
        return this.cellWidth - this.trims[index][0] - this.trims[index][1];
    }

    public final int getHeight() {
        if (this.hasFont()) {
            return this.systemFont.getHeight();
        }
        return this.cellHeight;
    }

    public final boolean hasFont() {
        return this.systemFont != null;
    }

    // the step down for a "\n" inside one drawn line
    public final int lineAdvance() {
        return this.getHeight();
    }

    public final int topOffset(final boolean first) {
        return first ? this.firstOffset : this.nextOffset;
    }

    public final int leftOffset(final boolean first) {
        return first ? this.firstOffset : this.nextOffset;
    }

    /**
     * Returns the x and y of the glyph in the image, or null for a character outside the charset.
     */
    public final int[] regionOf(final char ch) {
        final int index = this.indexOf(ch);
        if (index == -1) {
            return null;
        }
        // With 10 columns, 12 by 14 cells and a left trim of 2, index 23 lies at x 3 * 12 + 2 =
        // 38, y 2 * 14 = 28.
        return new int[] { index % this.columns * this.cellWidth + this.trims[index][0], index / this.columns * this.cellHeight };
    }

    public final void release() {
        this.image = null;
        this.systemFont = null;
    }

    public static void releaseShared() {
        // The lastCharset test in indexOf comes first, so clearing it is enough to make the next
        // lookup of any font with a set charset search again.
        BitmapFont.lastCharset = null;
    }
}
