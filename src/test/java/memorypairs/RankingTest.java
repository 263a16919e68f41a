/*
 * Checks the rankings: four sections of five name and score slots, held in scores and scoreNames
 * and stored as 20 records in brainRanking. Games are played with a chosen number of misses, so
 * each score is known in advance.
 */
package memorypairs;

import static memorypairs.Driver.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class RankingTest {
    static final String[][] NAMES = { { "ANA", "BOB", "CY", "DAN", "EVE" }, { "F", "G", "H", "I", "J" }, { "K", "L", "M", "N", "O" }, { "P", "Q", "R", "S", "T" } };
    static final int[][] SCORES = { { 18, 19, 19, 25, 30 }, { 20, 30, 40, 50, 59 }, { 30, 60, 90, 100, 119 }, { 125, 300, 0, 0, 0 } };

    /**
     * With 18 pairs the score is misses plus 18; FIRE leaves the result screen, for name entry or,
     * when the score does not rank, the main menu.
     */
    static void playNormalGame(int misses) throws Exception {
        startNormalGame();
        clearBoard(misses);
        press(FIRE);
    }

    @Test
    public void nameEntryTypesByMultiTapAndStoresTheScore() throws Exception {
        toMainMenu();
        playNormalGame(0);
        awaitState(45005);
        // 50 and 51 are the MIDP codes of keys 2 and 3; taps on one key cycle its letters, so 2, 2
        // gives B and 3 starts D.
        int two = 50, three = 51;
        press(two, two, three);
        assertEquals("BD", get("playerName"));
        press(BACK);
        assertEquals("B", get("playerName"));
        press(three);
        // Waiting 1.6 s ends the cycle, so the next 3 adds a new D instead of turning D into E.
        Thread.sleep(1600);
        press(three, 52, 53, 54);
        assertEquals("BDDGJM", get("playerName"));
        press(55);
        assertEquals("a name stops at 6 characters", "BDDGJM", get("playerName"));
        // Still within key 6's cycle, a second tap turns the last M into N even at 6 characters.
        press(54);
        assertEquals("BDDGJN", get("playerName"));
        press(OK);
        awaitState(15005);
        assertEquals(18, ((int[][]) get("scores"))[0][0]);
        assertEquals("BDDGJN", ((String[][]) get("scoreNames"))[0][0]);
        // read newest first, section 0 rank 0 comes last
        List<byte[]> records = records("brainRanking");
        assertEquals(20, records.size());
        // The last two bytes are the score, high byte first: octal \0\22 is 0 and 18.
        assertEquals("BDDGJN\0\22", new String(records.get(19), "ISO-8859-1"));
        assertEquals("---\0\0", new String(records.get(18), "ISO-8859-1"));
    }

    @Test
    public void rankingsScreenGoesThroughTheFourSectionsAndReadsTheStore() throws Exception {
        toMainMenu();
        writeRanking(NAMES, SCORES);
        press(DOWN, DOWN, FIRE);
        awaitState(43005);
        assertArrayEquals(SCORES, (int[][]) get("scores"));
        assertArrayEquals(NAMES, (String[][]) get("scoreNames"));
        assertEquals("Rankings", get("screenText"));
        assertEquals("Normal", get("sectionText"));
        // RIGHT walks the sections in order and wraps from 5 minutes back to Normal.
        for (String section : new String[] { "1 minute", "2 minutes", "5 minutes", "Normal" }) {
            press(RIGHT);
            assertEquals(section, get("sectionText"));
        }
        press(LEFT);
        assertEquals("5 minutes", get("sectionText"));
        press(BACK);
        awaitState(15005);
    }

    @Test
    public void resetRankingsEmptiesEverySlotOnlyWhenConfirmed() throws Exception {
        toMainMenu();
        writeRanking(NAMES, SCORES);
        press(DOWN, DOWN, FIRE);
        awaitState(43005);
        // The rankings screen is visited first so that scores is loaded and the cancel can be
        // checked against SCORES.
        press(BACK);
        awaitState(15005);
        press(DOWN, FIRE);
        awaitState(18005);
        press(DOWN, DOWN, FIRE);
        awaitState(46005);
        press(BACK);
        awaitState(18005);
        assertArrayEquals(SCORES, (int[][]) get("scores"));
        // Record 15 is section 0's fifth slot: EVE, with octal \36, that is 30.
        assertEquals("EVE\0\36", new String(records("brainRanking").get(15), "ISO-8859-1"));
        press(DOWN, DOWN, FIRE);
        awaitState(46005);
        press(FIRE);
        awaitState(18005);
        for (int section = 0; section < 4; ++section) {
            assertArrayEquals(new int[5], ((int[][]) get("scores"))[section]);
            assertArrayEquals(new String[] { "---", "---", "---", "---", "---" }, ((String[][]) get("scoreNames"))[section]);
        }
        for (byte[] record : records("brainRanking")) {
            assertEquals("---\0\0", new String(record, "ISO-8859-1"));
        }
    }

    @Test
    public void lowerRanksHigherAnEqualScoreGoesAfterAndAFullSectionRefusesWorse() throws Exception {
        toMainMenu();
        writeRanking(NAMES, SCORES);
        playNormalGame(1);
        awaitState(45005);
        press(56, OK);
        awaitState(15005);
        // The new 19 goes after the two 19s already there, and EVE's 30 falls out.
        assertArrayEquals(new int[] { 18, 19, 19, 19, 25 }, ((int[][]) get("scores"))[0]);
        assertArrayEquals(new String[] { "ANA", "BOB", "CY", "T", "DAN" }, ((String[][]) get("scoreNames"))[0]);
        // Eight misses give 26, worse than the full section's last 25, so no name is asked and the
        // menu follows.
        playNormalGame(8);
        assertEquals(26, getInt(null, "counter"));
        awaitState(15005);
        assertArrayEquals(new int[] { 18, 19, 19, 19, 25 }, ((int[][]) get("scores"))[0]);
    }
}
