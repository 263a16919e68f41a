/*
 * Plays whole games through Driver, which sends keys to the headless host and reads the canvas's
 * fields by reflection; every test restarts the suite and walks to the main menu first.
 */
package memorypairs;

import static memorypairs.Driver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest {
    @Test
    public void normalGameCountsAttemptsTurnsMissesBackAndClearsMatches() throws Exception {
        toMainMenu();
        startNormalGame();
        int[] miss = missPair();
        turn(miss[0], miss[1]);
        assertEquals("a turned card shows its face", 2, cardState(miss[0], miss[1]));
        turn(miss[2], miss[3]);
        assertEquals(2, cardState(miss[2], miss[3]));
        // One attempt is counted per second card turned, hit or miss.
        assertEquals(1, getInt(null, "counter"));
        // After 2.1 s and one more frame, the missed pair must be face down again.
        Thread.sleep(2100);
        frame();
        assertEquals("a miss turns back", 0, cardState(miss[0], miss[1]));
        assertEquals(0, cardState(miss[2], miss[3]));
        int[] other = partner(miss);
        turn(miss[0], miss[1]);
        turn(other[0], other[1]);
        assertEquals(2, getInt(null, "counter"));
        press(FIRE);
        assertEquals("a match plays the clear strip", 1, cardState(other[0], other[1]));
        await(() -> card(miss[0], miss[1]) == null && card(other[0], other[1]) == null, "the pair to leave the board");
        // The other 17 pairs go without misses, so the attempts end at 1 miss plus 18 pairs: 19.
        clearBoard(0);
        assertEquals(19, getInt(null, "counter"));
    }

    @Test
    public void timedGameCountsDownRevealsTheBoardAtZeroAndIsNotRanked() throws Exception {
        toMainMenu();
        press(FIRE);
        awaitState(42005);
        // DOWN picks the timed mode; its length lives on the canvas instance the MIDlet holds, not
        // in a static.
        press(DOWN);
        Object canvas = midlet.getClass().getField("brainCanvas").get(null);
        assertEquals("1 minute", get(canvas, "timeLimitText"));
        String[] lengths = { "2 minutes", "5 minutes", "1 minute" };
        for (String length : lengths) {
            press(RIGHT);
            assertEquals(length, get(canvas, "timeLimitText"));
        }
        press(LEFT);
        assertEquals("5 minutes", get(canvas, "timeLimitText"));
        // From 5 minutes, two LEFT steps wrap back to 1 minute, so the game starts with 60
        // seconds.
        press(LEFT, LEFT, FIRE);
        awaitState(30005);
        assertEquals(60, getInt(null, "timeRemaining"));
        await(() -> getInt(null, "timeRemaining") == 58, "the clock to count down");
        awaitState(40005);
        assertEquals(0, getInt(null, "timeRemaining"));
        // At zero some cards are still face down; the game then clears the board by itself.
        assertNotNull(nearestFaceDown());
        await(() -> cardsLeft() == 0, "the board to clear");
        press(OK);
        awaitState(15005);
        // The ranking table was never loaded and the store stays empty: a timed game is not
        // ranked.
        assertNull(get("scores"));
        assertTrue(records("brainRanking").isEmpty());
    }

    @Test
    public void backDuringAGameReturnsToTheMenuWithoutRanking() throws Exception {
        toMainMenu();
        startNormalGame();
        int[] miss = missPair();
        turn(miss[0], miss[1]);
        turn(miss[2], miss[3]);
        press(BACK);
        awaitState(15005);
        assertNull(get("scores"));
        assertTrue(records("brainRanking").isEmpty());
        startNormalGame();
        press(FIRE);
        press(BACK);
        awaitState(15005);
        startNormalGame();
        press(FIRE);
        // The abandoned game had one card picked; a new game must still take its first pick, at
        // (0, 0), as a first card.
        assertEquals("the first pick of a new game is a first card", 0, getInt(null, "counter"));
        assertEquals(getInt(card(0, 0), "pairIndex"), getInt(null, "firstCard"));
    }
}
