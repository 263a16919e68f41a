/*
 * Walks the main menu's entries and submenus by key presses, checking the state reached, the
 * screen's text and, for the scrolling help texts, the scroll box's geometry.
 */
package memorypairs;

import static memorypairs.Driver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void helpShowsControlsScrollsBothTextsAndShowsAbout() throws Exception {
        toMainMenu();
        // Three steps down the main menu is Help; its first entry shows the controls.
        press(DOWN, DOWN, DOWN, FIRE);
        awaitState(20005);
        press(FIRE);
        awaitState(22005);
        assertEquals("Controls", get("screenText"));
        press(BACK);
        awaitState(20005);
        press(DOWN, FIRE);
        awaitState(23005);
        assertEquals("How to play", get("screenText"));
        Object box = get("scrollText");
        assertEquals(text(46), get(box, "text").toString());
        int bottom = getInt(box, "areaY") + getInt(box, "areaHeight");
        // A textBottom beyond the area's bottom edge means the text overflows its box.
        assertTrue("the text needs scrolling", getInt(box, "textBottom") > bottom);
        // Six seconds held scrolls to the end; the text's bottom then sits inside the area.
        hold(DOWN, 6000);
        assertTrue(getInt(box, "textBottom") <= bottom);
        int end = getInt(box, "scrollY");
        press(DOWN);
        assertEquals("no scrolling past the end", end, getInt(box, "scrollY"));
        hold(UP, 6000);
        // Back at the top, scrollY returns to the area's top plus its padding.
        assertEquals(getInt(box, "areaY") + getInt(box, "padding"), getInt(box, "scrollY"));
        press(BACK);
        awaitState(20005);
        press(DOWN, DOWN, FIRE);
        awaitState(23005);
        assertEquals("Game modes", get("screenText"));
        box = get("scrollText");
        assertEquals(text(47), get(box, "text").toString());
        assertTrue(getInt(box, "textBottom") > bottom);
        press(DOWN);
        // One press scrolls by 5 pixels: scrollY drops from its top value by 5.
        assertEquals(getInt(box, "areaY") + getInt(box, "padding") - 5, getInt(box, "scrollY"));
        press(BACK);
        awaitState(20005);
        press(UP, FIRE);
        awaitState(21005);
        assertEquals(text(30), get("screenText"));
        press(BACK);
        awaitState(20005);
    }

    @Test
    public void moreGamesRequestsThePublisherLinkAndCloses() throws Exception {
        toMainMenu();
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        // The entry asks the host to open a link, which the captured log shows, and then the
        // MIDlet ends.
        await(() -> destroyed() && log.indexOf("following URL: http://wap.publisher.example") >= 0, "the link request and the end");
    }

    @Test
    public void exitAsksFirstAndBackReturnsToTheMenu() throws Exception {
        toMainMenu();
        // UP from the first entry wraps to the last one, Exit.
        press(UP, FIRE);
        awaitState(16005);
        assertEquals("Do you want to exit the game?", get("screenText"));
        press(BACK);
        awaitState(15005);
        assertFalse(destroyed());
        // BACK on the main menu asks the same exit question.
        press(BACK);
        awaitState(16005);
        press(OK);
        await(Driver::destroyed, "the MIDlet to end");
    }

    @Test
    public void menusWrapAtBothEnds() throws Exception {
        toMainMenu();
        press(UP);
        // Six entries: UP from 0 wraps to 5, and DOWN from 5 goes back to 0.
        assertEquals(5, selected());
        press(DOWN);
        assertEquals(0, selected());
        press(FIRE);
        awaitState(42005);
        // The mode menu has two entries, so two DOWNs come back to 0.
        press(DOWN, DOWN);
        assertEquals(0, selected());
        press(UP);
        assertEquals(1, selected());
    }
}
