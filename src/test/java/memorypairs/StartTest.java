/*
 * Covers the first start: the language menu, the stored language choice and the sound answer, each
 * read back from the canvas, the text resources and the brainConfig store.
 */
package memorypairs;

import static memorypairs.Driver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartOffersTheLanguagesAndStoresEnglish() throws Exception {
        start();
        awaitState(12005);
        assertArrayEquals(new String[] { "English", "Español", "Français", "Italiano", "Português", "Polski" }, menuLabels());
        press(FIRE);
        awaitState(13005);
        // The first byte of the config record is the language's menu position, 0 for English.
        assertEquals(0, records("brainConfig").get(0)[0]);
        assertEquals("Do you want to play with sound?", get("screenText"));
    }

    @Test
    public void storedLanguageSkipsTheLanguageMenuAndOptionsChangeIt() throws Exception {
        // record stores in files under the test's home, kept from one start to the next
        File stores = new File(System.getProperty("user.home"), ".microemulator");
        if (stores.exists()) {
            Files.walk(stores.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        }
        // File stores persist across the two starts; in-memory stores would forget the choice.
        start("--rms", "file");
        awaitState(12005);
        // DOWN picks Español.
        press(DOWN, FIRE);
        awaitState(13005);
        start("--rms", "file");
        boolean[] languageMenu = new boolean[1];
        // The |= keeps any poll that saw the language menu, so a visit seen once is remembered
        // after the state moves on.
        await(() -> (languageMenu[0] |= state() == 12005) || state() == 13005, "the sound question");
        assertFalse(languageMenu[0]);
        assertEquals("¿Quieres jugar con sonido?", get("screenText"));
        press(BACK);
        awaitState(14005);
        press(FIRE);
        awaitState(15005);
        press(DOWN, FIRE);
        awaitState(18005);
        press(DOWN, FIRE);
        awaitState(17005);
        // The language menu starts at its top, not at the current language: two DOWNs reach
        // Français, stored as 2.
        press(DOWN, DOWN, FIRE);
        awaitState(18005);
        assertEquals(2, records("brainConfig").get(0)[0]);
        assertEquals("Langue", menuLabels()[1]);
        assertEquals("Voulez-vous jouer avec le son ?", text(42));
    }

    @Test
    public void soundFollowsTheStartAnswerAndTheOptionsToggle() throws Exception {
        start();
        awaitState(12005);
        press(FIRE);
        awaitState(13005);
        // OK answers yes and turns the music on; toMainMenu then restarts and answers no with
        // BACK.
        press(OK);
        awaitState(14005);
        assertTrue((Boolean) get("isPlayingMusic"));
        toMainMenu();
        assertFalse((Boolean) get("isPlayingMusic"));
        press(DOWN, FIRE);
        awaitState(18005);
        assertEquals("Sound: Off", menuLabels()[0]);
        // The first options entry toggles the sound and its label together.
        press(FIRE);
        assertTrue((Boolean) get("isPlayingMusic"));
        assertEquals("Sound: On", menuLabels()[0]);
        press(FIRE);
        assertFalse((Boolean) get("isPlayingMusic"));
        assertEquals("Sound: Off", menuLabels()[0]);
    }
}
