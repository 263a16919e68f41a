/*
 * Runs a card-matching memory game on a MIDP canvas. A thread started by start calls initGame
 * once, then loops about every 90 ms, repainting synchronously so that paint drives animate, the
 * state machine that draws each screen and reads input. Key events only set bits in the shared
 * changedKey field, which each screen consumes through updateChangedKey or readKeys and tests with
 * hasKeyBit. Screens lead from a logo and an optional language menu, through a music prompt and a
 * splash, to a main menu that opens mode selection, options, rankings, help and the 6×6 board.
 * Most state is static; the language and the ranking tables persist in record stores through
 * syncConfig and syncRanking.
 */
package unnamed;

import Main.Midlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas is both the painted surface and the Runnable of its own game-loop thread; its screen
 * and game state sit in static fields, so every instance would share them.
 */
public final class BrainGameCanvas
extends Canvas
implements Runnable {
    /**
     * Index of the time limit on the mode menu, 0 to 2, wrapping both ways; confirming maps 0, 1,
     * 2 to 60, 120, 300 seconds and to gameMode 1, 2, 3.
     */
    private static int timeLimitChoice;
    private String timeLimitText;
    private int timeLimitTextWidth;
    /**
     * 0 for the untimed game, 1 to 3 for the timed ones; it also selects the ranking section a
     * finished game is scored in, so it must stay within 0 to 3.
     */
    private static int gameMode;
    private static Random rand;
    /**
     * Scratch value for the retry loop in randomInt.
     */
    private static int num;
    private static byte modeTipSlots;
    /**
     * Sized by modeTipSlots; the mode menu fills slots 0 and 1, and the menu's selected index
     * picks the tip that scrolls.
     */
    private static String[] modeTips;
    public static TextRenderer font;
    public static ScrollText scrollText;
    /**
     * Language ids in menu order; localeString turns the id at selectedLanguage into the prefix of
     * the text file.
     */
    public static int[] languages;
    /**
     * Index into languages, or -1 while none is chosen or stored; after the logo, -1 sends the
     * player to the language menu.
     */
    public static int selectedLanguage;
    public static TextResource textres;
    public static Menu menu;
    /**
     * Volatile so the loop in run sees a change made by shutdown.
     */
    private volatile boolean running;
    public static Midlet mainMIDlet;
    /**
     * Time taken at the start of each frame; screen timers compare against it rather than reading
     * the clock again.
     */
    public static long thisTime;
    /**
     * Start of the current timed screen, or the time of the last multi-tap press during name
     * entry.
     */
    public static long stateTime;
    public static long frameTime;
    private static int frameDuration;
    public static MidiPlayer sound;
    public static boolean isPlayingMusic;
    private static Image bkgndImage;
    private static Image footerImage;
    private static Image okImage;
    private static Image noImage;
    private static Image backImage;
    private static Image controlsImage;
    private static Image tipBandImage;
    private static Image trophyImage;
    private static Image cursorImage;
    public static int numOfChars;
    public static String playerName;
    public static int preChar;
    public static int charIndex;
    public static char[][] chars;
    /**
     * Set when a screen must redraw; screens that set it every frame redraw every frame, others
     * draw once and then only react to keys.
     */
    public static boolean needsRepaint;
    /**
     * Makes the exit prompt write the config once, on the frame after it has been drawn.
     */
    public static boolean needToSave;
    public static String screenText;
    public static int screenTextWidth;
    /**
     * x of the scrolling tip on the mode menu; it moves 3 px left per frame and restarts at 352,
     * the canvas width used throughout.
     */
    private static int tipX;
    /**
     * Current screen. A code ending in 000 prepares a screen for one frame and switches to the
     * matching code ending in 005, which runs every frame until a key moves on.
     */
    public static int state;
    public static String counterName;
    public static int counterNameWidth;
    public static int counterWidth;
    public static int timerWidth;
    /**
     * Step of the loading sequence in state 30000; each frame does one step.
     */
    private static int phase;
    /**
     * 6×6 board indexed [column][row]; null cells are empty or already cleared.
     */
    private static Card[][] cardsInArray;
    /**
     * Pixel origin of the board; cells are 41 px apart, so 53 + 6 × 41 + 53 = 352 centres the
     * columns across the canvas width.
     */
    private static int horizontalOffset;
    private static int verticalOffset;
    private static int timeRemaining;
    private static long lastTickTime;
    /**
     * Whole seconds elapsed in a timed game; this, not timeRemaining, is the timed score, so lower
     * is better.
     */
    private static int seconds;
    /**
     * Pairs turned in the current game; the score of the untimed mode.
     */
    private static int counter;
    private static int pairsLeft;
    /**
     * Recomputed by drawBoard on each frame; true only when no cell held a card.
     */
    private static boolean boardEmpty;
    /**
     * [0] is the column and [1] the row, each wrapping within 0 to 5.
     */
    private static int[] posOfCursor;
    /**
     * Pair index of the first and second card turned in the current attempt, -1 while not turned;
     * comparing them decides a match.
     */
    private static int firstCard;
    private static int secondCard;
    /**
     * Time the second card was turned; the pair stays shown for 2 s from here unless select is
     * pressed.
     */
    private static long pairShownTime;
    /**
     * Entry time of the previous update call, 0 before the first.
     */
    public long checkTime = 0L;
    /**
     * Bits of the keys pressed since the last read, ORed in by keyPressed from mapKey.
     */
    public static int changedKey;
    /**
     * ANDed into changedKey on every read. It starts at 0 and keyReleased only ANDs into it, so a
     * read clears changedKey and each press is reported once.
     */
    public static int releaseMask;
    /**
     * Key bits last seen by keyPressed; readKeys returns it, so scrolling screens act on a held
     * key every frame until removeMapKey clears it.
     */
    public static int arrowKey;
    /**
     * A direction that was still held when a newer one arrived, kept so it can resume when the
     * newer key is released.
     */
    public static int releasedSoonKey;
    public static long keyRepeatTime;
    /**
     * Ranking tables as [section][rank], the section equal to gameMode and five ranks best first;
     * a score of 0 marks an empty slot.
     */
    public static int[][] scores;
    public static String[][] scoreNames;
    public static String sectionText;
    private int listSection;
    /**
     * Top of the ranking list in pixels; 140 is the top of the visible band, and scrolling back up
     * stops there.
     */
    private int listYStart;
    /**
     * y below the last row drawn in the previous frame; updateList uses it to tell whether rows
     * continue below 386, the bottom of the band.
     */
    private int listRowY;
    /**
     * Bounce value shared by arrows and padding, running between -maxDown and maxDown; bUp gives
     * its direction.
     */
    public static int offset;
    public static int maxDown;
    private static boolean bUp;

    /**
     * Full-screen mode removes the MIDP title and command area, so drawing covers the whole
     * display.
     */
    public BrainGameCanvas() {
        this.setFullScreenMode(true);
    }

    /**
     * The loop runs on a new thread, so start returns at once; initGame runs on that thread before
     * the first frame.
     */
    public final void start() {
        this.running = true;
        new Thread(this).start();
    }

    /**
     * Languages and sound are set up before loadSettings reads the stored language; the logo
     * screen at 10000 follows.
     */
    private void initGame() {
        selectedLanguage = -1;
        BrainGameCanvas.initLanguages();
        sound = new MidiPlayer();
        BrainGameCanvas.loadSettings();
        state = 10000;
    }

    private void shutdown() {
        this.running = false;
    }

    public final void paint(Graphics graphics) {
        this.animate(graphics);
    }

    /**
     * Each pass records the frame start, repaints and waits for paint so animate runs on this
     * thread, then updates sound and throttles. A 20 ms frame sleeps 30 ms to reach 50 ms; update
     * adds its own wait so passes begin at least 90 ms apart.
     */
    public final void run() {
        this.initGame();
        while (this.running) {
            thisTime = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            sound.update();
            this.update();
            frameTime = System.currentTimeMillis();
            frameDuration = (int)(frameTime - thisTime);
            // A frame that already took 50 ms or more starts the next one at once.
            if (frameDuration >= 50) continue;
            try {
                Thread.sleep(50 - frameDuration);
            }
            catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                this.shutdown();
            }
        }
    }

    /**
     * Doubles n. halved halves it with an arithmetic shift, so a negative odd value rounds down:
     * -3 gives -2.
     */
    private static int doubled(int n) {
        return n << 1;
    }

    private static int halved(int n) {
        return n >> 1;
    }

    /**
     * Holds successive calls at least 90 ms apart: with the last call at 1000 ms and this one at
     * 1030 ms it sleeps 60 ms. checkTime keeps the time read before sleeping, so the spacing is
     * measured between entries.
     */
    private void update() {
        try {
            thisTime = System.currentTimeMillis();
            // checkTime is 0 only on the first call, which never sleeps.
            if (this.checkTime > 0L && thisTime < this.checkTime + 90L) {
                Thread.sleep(90L - (thisTime - this.checkTime));
            }
            this.checkTime = thisTime;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Menu position i shows the language whose id is languages[i]; ids 0, 2, 3, 4, 5, 6 give EN,
     * ES, FR, IT, PT and PO in localeString.
     */
    private static void initLanguages() {
        languages = new int[6];
        BrainGameCanvas.languages[0] = 0;
        BrainGameCanvas.languages[1] = 2;
        BrainGameCanvas.languages[2] = 3;
        BrainGameCanvas.languages[3] = 4;
        BrainGameCanvas.languages[4] = 5;
        BrainGameCanvas.languages[5] = 6;
    }

    /**
     * selectedLanguage must be a valid index into languages, so callers holding -1 set it to 0
     * first. Ids outside 0 to 7 give an empty prefix, making the path "/_main.txt".
     */
    private static String localeString() {
        switch (languages[selectedLanguage]) {
            case 0: {
                return "EN";
            }
            case 1: {
                return "DE";
            }
            case 2: {
                return "ES";
            }
            case 3: {
                return "FR";
            }
            case 4: {
                return "IT";
            }
            case 5: {
                return "PT";
            }
            case 6: {
                return "PO";
            }
            case 7: {
                return "RU";
            }
        }
        return "";
    }

    /**
     * When no record exists, syncConfig leaves selectedLanguage at -1, which later sends the logo
     * screen to the language menu.
     */
    private static void loadSettings() {
        state = 10000;
        needsRepaint = true;
        BrainGameCanvas.syncConfig(false);
    }

    private static String getText(int index) {
        return textres.getLine(index);
    }

    /**
     * Caches the width so each frame can size the title box around the text.
     */
    private void setScreenText(int index) {
        BrainGameCanvas.screenText = BrainGameCanvas.getText(index);
        BrainGameCanvas.screenTextWidth = BrainGameCanvas.font.getTextWidth(BrainGameCanvas.screenText);
    }

    /**
     * Loads only the fields that are null. A screen that drops an image, as name entry does with
     * backImage or a game with bkgndImage, gets it back the next time a menu is prepared, and kept
     * images are not loaded twice.
     */
    private static void loadImages() {
        if (menu == null) {
            menu = new Menu();
        }
        if (bkgndImage == null) {
            bkgndImage = BrainGameCanvas.loadImage("/mainBack.png");
        }
        if (footerImage == null) {
            footerImage = BrainGameCanvas.loadImage("/fondo_iconos.png");
        }
        if (okImage == null) {
            okImage = BrainGameCanvas.loadImage("/Icon_OK.png");
        }
        if (noImage == null) {
            noImage = BrainGameCanvas.loadImage("/Icon_NO.png");
        }
        if (backImage == null) {
            backImage = BrainGameCanvas.loadImage("/Icon_BACK.png");
        }
    }

    /**
     * Frees menu resources before a game loads and stops all sound; menu becomes null, so
     * loadImages must run again before any menu screen uses it.
     */
    private static void releaseMenu() {
        bkgndImage = null;
        tipBandImage = null;
        TextRenderer.unloadFont(0);
        if (menu != null) {
            menu.reset();
            menu = null;
        }
        MidiPlayer.closeAll();
        sound.stopAll();
    }

    /**
     * Replaces the menu background with the board background; font 2 is the font the counter and
     * timer are drawn in.
     */
    private static void loadGameImages() {
        bkgndImage = BrainGameCanvas.loadImage("/gameplayBack.png");
        cursorImage = BrainGameCanvas.loadImage("/cardSelector.png");
        TextRenderer.loadFont(2);
    }

    /**
     * Also clears the board and the shared Card images, so the next game starts from empty cells.
     */
    private static void unloadGameImages() {
        bkgndImage = null;
        cursorImage = null;
        BrainGameCanvas.resetBoard();
        TextRenderer.unloadFont(2);
    }

    private static boolean isTimed() {
        if (gameMode != 0) {
            return true;
        }
        return false;
    }

    /**
     * Advances and draws the current screen once per paint. Each case either prepares a screen and
     * moves to its 005 code, or draws that screen and reads keys. Key masks are unions of mapKey
     * bits, so a single test accepts several keys.
     */
    private void animate(Graphics g) {
        int n = 0;
        switch (state) {
            case 10000: {
                // Marks the start of the logo, which stays up for just over 2 seconds.
                BrainGameCanvas.stateTime = BrainGameCanvas.thisTime;
                state = 11000;
                break;
            }
            case 11000: {
                if (needsRepaint) {
                    try {
                        // Loaded and drawn only on the first frame, while needsRepaint is still
                        // set; later frames leave the logo in place.
                        bkgndImage = Image.createImage("/kitmaker.png");
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    g.drawImage(bkgndImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    needsRepaint = false;
                    // With no stored language, the text of language index 0 is loaded for now and
                    // -1 restored, so the language menu still follows the logo.
                    if (selectedLanguage == -1 && languages.length > 1) {
                        selectedLanguage = 0;
                        String string = "/" + BrainGameCanvas.localeString() + "_main.txt";
                        BrainGameCanvas.textres = new TextResource(string);
                        selectedLanguage = -1;
                    } else {
                        // Here -1 means only one language exists, so index 0 is taken without a
                        // menu.
                        if (selectedLanguage == -1) {
                            selectedLanguage = 0;
                        }
                        String string = "/" + BrainGameCanvas.localeString() + "_main.txt";
                        BrainGameCanvas.textres = new TextResource(string);
                    }
                }
                // Stays on the logo until more than 2000 ms have passed since stateTime.
                if (BrainGameCanvas.thisTime - BrainGameCanvas.stateTime <= 2000L) break;
                // Dropping the logo lets loadImages load the menu background in its place.
                bkgndImage = null;
                if (selectedLanguage == -1) {
                    state = 12000;
                    break;
                }
                state = 13000;
                break;
            }
            case 12000: {
                BrainGameCanvas.loadImages();
                // Menu 0 is the language list.
                menu.setMenu(0);
                needsRepaint = true;
                state = 12005;
                break;
            }
            case 12005: {
                n = BrainGameCanvas.updateChangedKey();
                needsRepaint = true;
                // 4098 joins the bits mapKey gives code 1 and key '2', so either moves up; 8320
                // below joins code 2 and key '8' to move down.
                if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    menu.navigate(0);
                    needsRepaint = true;
                }
                if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    menu.navigate(1);
                    needsRepaint = true;
                }
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    menu.drawMenu(g, 50, 130, 0, 10, -1, 0, 1);
                    BrainGameCanvas.drawOkFooter(g);
                    needsRepaint = false;
                }
                // 49168 joins the bits of codes 5 and 6 and key '5', the confirm keys. The choice
                // is saved, then that language's text is loaded and the menu labels refreshed.
                if (BrainGameCanvas.hasKeyBit(n, 49168)) {
                    selectedLanguage = menu.selectedIndex;
                    BrainGameCanvas.syncConfig(true);
                    selectedLanguage = menu.selectedIndex;
                    String string = "/" + BrainGameCanvas.localeString() + "_main.txt";
                    BrainGameCanvas.textres = new TextResource(string);
                    menu.refreshLabels();
                    state = 13000;
                    break;
                }
                break;
            }
            case 13000: {
                BrainGameCanvas.loadImages();
                // Text 42 is the music question; confirm turns music on and 65536, the bit of code
                // 7, turns it off, both leading to the splash.
                BrainGameCanvas.screenText = BrainGameCanvas.getText(42);
                needsRepaint = true;
                state = 13005;
                break;
            }
            case 13005: {
                n = BrainGameCanvas.updateChangedKey();
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    BrainGameCanvas.font.drawText(g, BrainGameCanvas.screenText, 176, 208, 1, 342, 0);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawNoFooter(g);
                    needsRepaint = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168)) {
                    isPlayingMusic = true;
                    state = 14000;
                    // Track 0 is readied here; state 14000 starts it only if music was chosen.
                    sound.acquire((byte)0);
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                isPlayingMusic = false;
                state = 14000;
                break;
            }
            case 14000: {
                try {
                    bkgndImage = Image.createImage("/splash.png");
                }
                catch (Exception exception) {
                    // empty catch block
                }
                if (isPlayingMusic) {
                    sound.play((byte)0, true);
                }
                needsRepaint = true;
                state = 14005;
                break;
            }
            case 14005: {
                n = BrainGameCanvas.updateChangedKey();
                needsRepaint = true;
                BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                // The prompt sits two font heights plus 15 px above the bottom at 416: with a 20
                // px font, y is 416 − 40 − 15 = 361.
                BrainGameCanvas.font.drawThrottled(g, BrainGameCanvas.getText(55), 176, 416 - BrainGameCanvas.doubled(TextRenderer.getFontHeight()) - 15, 1, 342, 0);
                // 16400 holds only the bits of code 5 and key '5', so code 6 does not leave the
                // splash.
                if (!BrainGameCanvas.hasKeyBit(n, 16400)) break;
                bkgndImage = null;
                state = 15000;
                break;
            }
            case 15000: {
                BrainGameCanvas.loadImages();
                // Main menu 1; play is called for track 0 each time this menu is prepared.
                menu.setMenu(1);
                sound.play((byte)0, true);
                needsRepaint = true;
                state = 15005;
                break;
            }
            case 15005: {
                needsRepaint = true;
                n = BrainGameCanvas.updateChangedKey();
                if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    menu.navigate(0);
                    needsRepaint = true;
                }
                if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    menu.navigate(1);
                    needsRepaint = true;
                }
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    menu.drawMenu(g, 50, 130, 0, 10, -1, 0, 1);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawNoFooter(g);
                    needsRepaint = false;
                }
                // Item 10 opens mode selection, 11 options, 12 rankings, 13 help, 14 a platform
                // request and exit, 15 and the back key the exit prompt; only the selected item
                // matches.
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(10)) {
                    state = 42000;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(11)) {
                    state = 18000;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(12)) {
                    state = 43000;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(14)) {
                    String string = "http://wap.publisher.example";
                    // A failed platform request is ignored; the MIDlet exits either way.
                    try {
                        mainMIDlet.platformRequest(string);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    MidiPlayer.closeAll();
                    mainMIDlet.exit();
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(13)) {
                    state = 20000;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(15)) {
                    state = 16000;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 16000;
                break;
            }
            case 16000: {
                // Text 43 is the exit prompt; needToSave makes the frame after the first draw
                // store the config.
                BrainGameCanvas.screenText = BrainGameCanvas.getText(43);
                needsRepaint = true;
                needToSave = true;
                state = 16005;
                break;
            }
            case 16005: {
                n = BrainGameCanvas.updateChangedKey();
                if (needsRepaint) {
                    TextRenderer.selectFont(1);
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    BrainGameCanvas.font.drawText(g, BrainGameCanvas.screenText, 176, 208, 1, 342, 0);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                } else if (needToSave) {
                    BrainGameCanvas.syncConfig(true);
                    needToSave = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168)) {
                    mainMIDlet.exit();
                    break;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 15000;
                break;
            }
            case 17000: {
                // Reuses language menu 0 from options; here the back key returns to options.
                menu.setMenu(0);
                needsRepaint = true;
                state = 17005;
                break;
            }
            case 17005: {
                n = BrainGameCanvas.updateChangedKey();
                needsRepaint = true;
                if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    menu.navigate(0);
                    needsRepaint = true;
                }
                if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    menu.navigate(1);
                    needsRepaint = true;
                }
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    menu.drawMenu(g, 50, 130, 0, 10, -1, 0, 1);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 65536)) {
                    state = 18000;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 49168)) break;
                // The text file is loaded and the labels refreshed before the choice is saved;
                // afterwards options are shown again.
                selectedLanguage = menu.selectedIndex;
                String string = "/" + BrainGameCanvas.localeString() + "_main.txt";
                BrainGameCanvas.textres = new TextResource(string);
                menu.refreshLabels();
                BrainGameCanvas.syncConfig(true);
                state = 18000;
                break;
            }
            case 18000: {
                // Menu 3 is options: item 25 toggles music, 27 opens the language menu, 28 the
                // ranking reset prompt.
                menu.setMenu(3);
                needsRepaint = true;
                state = 18005;
                break;
            }
            case 18005: {
                needsRepaint = true;
                n = BrainGameCanvas.updateChangedKey();
                if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    menu.navigate(0);
                    needsRepaint = true;
                }
                if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    menu.navigate(1);
                    needsRepaint = true;
                }
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    menu.drawMenu(g, 50, 130, 0, 10, -1, 0, 1);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(25)) {
                    // Turning music off closes every player; turning it on plays track 0 looping.
                    // Labels are refreshed after either change.
                    if (isPlayingMusic) {
                        isPlayingMusic = false;
                        MidiPlayer.closeAll();
                    } else {
                        isPlayingMusic = true;
                        sound.play((byte)0, true);
                    }
                    menu.refreshLabels();
                    needsRepaint = true;
                }
                if (BrainGameCanvas.hasKeyBit(n, 65536)) {
                    state = 15000;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(27)) {
                    state = 17000;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 49168) || !menu.isSelected(28)) break;
                state = 46000;
                break;
            }
            case 20000: {
                // Menu 4 is help: item 31 shows controls, 32 and 33 two scrolling texts, 34 a
                // single text page.
                menu.setMenu(4);
                needsRepaint = true;
                state = 20005;
                break;
            }
            case 20005: {
                n = BrainGameCanvas.updateChangedKey();
                needsRepaint = true;
                // Unlike the other menus, only one direction is taken per frame here.
                if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    menu.navigate(0);
                    needsRepaint = true;
                } else if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    menu.navigate(1);
                    needsRepaint = true;
                }
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    menu.drawMenu(g, 50, 130, 0, 10, -1, 0, 1);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(34)) {
                    state = 21000;
                    break;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(33)) {
                    state = 24000;
                    break;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(32)) {
                    state = 23000;
                    break;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(31)) {
                    state = 22000;
                    break;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 15000;
                break;
            }
            case 21000: {
                // Text 30 is the single help page, wrapped within 352 px.
                BrainGameCanvas.screenText = BrainGameCanvas.getText(30);
                state = 21005;
                needsRepaint = true;
                break;
            }
            case 21005: {
                n = BrainGameCanvas.updateChangedKey();
                if (needsRepaint) {
                    TextRenderer.selectFont(1);
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    BrainGameCanvas.font.drawText(g, BrainGameCanvas.screenText, 176, 130, 1, 352, 0);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 20000;
                break;
            }
            case 22000: {
                // Loaded for this screen only and dropped when it is left.
                controlsImage = BrainGameCanvas.loadImage("/controls.png");
                this.setScreenText(18);
                needsRepaint = true;
                state = 22005;
                break;
            }
            case 22005: {
                n = BrainGameCanvas.updateChangedKey();
                if (needsRepaint) {
                    TextRenderer.selectFont(1);
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    // The box is centred on x 176, the canvas middle, with 5 px padding each side:
                    // a 100 px title gives x 121 and width 110.
                    BrainGameCanvas.drawRoundBox(g, 2595261, 863902, 176 - (BrainGameCanvas.screenTextWidth >> 1) - 5, 130, BrainGameCanvas.screenTextWidth + 10, TextRenderer.getFontHeight(), true);
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.screenText, 176, 130, 1);
                    BrainGameCanvas.drawImageAnchored(g, controlsImage, 176 - (controlsImage.getWidth() >> 1), 170, 0);
                    TextRenderer.selectFont(0);
                    // Labels sit at fixed points beside the controls image, 23 px apart from y
                    // 170.
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(51), 120, 170, 0);
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(49), 130, 193, 0);
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(48), 135, 216, 0);
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(52), 125, 239, 0);
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(50), 115, 262, 0);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                controlsImage = null;
                state = 20000;
                break;
            }
            case 23000: {
                this.setScreenText(20);
                // Text area starts at (5, 170), is 216 px tall, and is 352 minus
                // Tables.upIconRegion[2] minus 10 px wide.
                scrollText = new ScrollText(font, 5, 170, 352 - Tables.upIconRegion[2] - 10, 216, 2, 0, false, false);
                BrainGameCanvas.scrollText.appendText(BrainGameCanvas.getText(46), false);
                state = 23005;
                break;
            }
            case 23005: {
                // readKeys returns the held key, so holding up or down scrolls every frame.
                n = BrainGameCanvas.readKeys();
                needsRepaint = true;
                if (needsRepaint) {
                    TextRenderer.selectFont(1);
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    BrainGameCanvas.drawRoundBox(g, 2595261, 863902, 176 - (BrainGameCanvas.screenTextWidth >> 1) - 5, 130, BrainGameCanvas.screenTextWidth + 10, TextRenderer.getFontHeight(), true);
                    BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.screenText, 176, 130, 1);
                    TextRenderer.selectFont(0);
                    BrainGameCanvas.scrollText.paint(g);
                    BrainGameCanvas.updateOffset();
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    BrainGameCanvas.scrollText.scroll(0);
                    needsRepaint = true;
                } else if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    BrainGameCanvas.scrollText.scroll(1);
                    needsRepaint = true;
                } else {
                    // Other keys go to removeMapKey, which resets the held-key state so scrolling
                    // stops.
                    BrainGameCanvas.removeMapKey(n);
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 20000;
                break;
            }
            case 24000: {
                this.setScreenText(19);
                // Shares the 23005 loop with the other help text; only the title and body differ.
                scrollText = new ScrollText(font, 5, 170, 352 - Tables.upIconRegion[2] - 10, 216, 2, 0, false, false);
                BrainGameCanvas.scrollText.appendText(BrainGameCanvas.getText(47), false);
                state = 23005;
                break;
            }
            case 30000: {
                // the game is loaded over several frames so the progress dots can be shown
                switch (phase) {
                    case 0: {
                        // Menu resources are freed first; the label and a "00:00" timer are then
                        // measured in the fonts they are drawn with, so the boxes in 30005 fit
                        // them.
                        BrainGameCanvas.releaseMenu();
                        BrainGameCanvas.clearBoardData();
                        TextRenderer.selectFont(1);
                        counterName = BrainGameCanvas.getText(35);
                        counterNameWidth = BrainGameCanvas.font.getTextWidth(counterName);
                        TextRenderer.selectFont(2);
                        timerWidth = BrainGameCanvas.font.getTextWidth("00:00");
                        ++phase;
                        break;
                    }
                    case 1: {
                        TextRenderer.selectFont(1);
                        BrainGameCanvas.loadGameImages();
                        BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                        // The loading text gains one dot per phase.
                        BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(8) + ".", 10, 416 - TextRenderer.getFontHeight() - 10, 0);
                        ++phase;
                        break;
                    }
                    case 2: {
                        BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                        BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(8) + "..", 10, 416 - TextRenderer.getFontHeight() - 10, 0);
                        // Phases 2 and 3 each place cards 0 to 17, so the two calls fill all 36
                        // cells with two cards per pair index.
                        BrainGameCanvas.shuffleBoard();
                        ++phase;
                        // Tracks 2 and 1 are the match and turn sounds that selectCard plays.
                        sound.acquire((byte)2);
                        sound.acquire((byte)1);
                        break;
                    }
                    case 3: {
                        BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                        BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(8) + "...", 10, 416 - TextRenderer.getFontHeight() - 10, 0);
                        BrainGameCanvas.shuffleBoard();
                        ++phase;
                        break;
                    }
                    case 4: {
                        counter = 0;
                        seconds = 0;
                        // A card left turned when the last game ended is not the first card of
                        // this one.
                        BrainGameCanvas.firstCard = -1;
                        BrainGameCanvas.secondCard = -1;
                        BrainGameCanvas.lastTickTime = BrainGameCanvas.thisTime;
                        // 18 pairs make up the 36 cards placed above.
                        pairsLeft = 18;
                        BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(8) + ".", 10, 416 - TextRenderer.getFontHeight() - 10, 0);
                        // A new array puts the cursor at column 0, row 0.
                        posOfCursor = new int[2];
                        state = 30005;
                        // removeMapKey(0) clears the held arrowKey when no earlier key is kept, or
                        // else forgets the kept one, so a key held from the menu does not act on
                        // the board.
                        BrainGameCanvas.removeMapKey(0);
                        ++phase;
                        break;
                    }
                    default: {
                        // Phase 5 or any other value restarts the sequence; 42005 also sets phase
                        // to 0 before entering 30000.
                        phase = 0;
                    }
                }
                break;
            }
            case 30005: {
                n = BrainGameCanvas.updateChangedKey();
                BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                TextRenderer.selectFont(2);
                // Counter area is three times Tables.digitFontMetrics[2] wide.
                BrainGameCanvas.counterWidth = Tables.digitFontMetrics[2] * 3;
                TextRenderer.selectFont(1);
                // Counter box at (25, 50), wide enough for the label, the counter area and 10 px.
                BrainGameCanvas.drawRoundBox(g, 2595261, 863902, 25, 50, BrainGameCanvas.counterNameWidth + BrainGameCanvas.counterWidth + 10, TextRenderer.getFontHeight(), true);
                BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.counterName, 30, 50, 0);
                TextRenderer.selectFont(2);
                BrainGameCanvas.font.drawTextAligned(g, "" + counter, 30 + BrainGameCanvas.counterNameWidth + BrainGameCanvas.counterWidth, 50, 2);
                if (BrainGameCanvas.isTimed()) {
                    BrainGameCanvas.drawRoundBox(g, 2595261, 863902, 282 - (BrainGameCanvas.timerWidth >> 1) - 5, 50, BrainGameCanvas.timerWidth + 10, TextRenderer.getFontHeight(), true);
                    // 125 seconds gives minutes 2 and secs 5, drawn as 02:05.
                    int minutes = timeRemaining / 60;
                    int secs = timeRemaining % 60;
                    BrainGameCanvas.font.drawTextAligned(g, (minutes > 9 ? "" + minutes : "0" + minutes) + ":" + (secs > 9 ? "" + secs : "0" + secs), 282, 50, 1);
                    // A second is counted only after more than 1000 ms since the last tick,
                    // measured on frame times. Going below 0 ends the game: a 60 s game ends on
                    // its 61st tick with the timer shown as 00:00.
                    if (BrainGameCanvas.thisTime - BrainGameCanvas.lastTickTime > 1000L) {
                        BrainGameCanvas.lastTickTime = BrainGameCanvas.thisTime;
                        --timeRemaining;
                        ++seconds;
                        if (timeRemaining < 0) {
                            state = 40005;
                            timeRemaining = 0;
                        }
                    }
                }
                BrainGameCanvas.drawBoard(g);
                // The cursor is hidden once every pair is found.
                if (pairsLeft > 0) {
                    BrainGameCanvas.drawCursor(g);
                }
                BrainGameCanvas.drawBackFooter(g);
                this.moveCursor(n);
                // A shown pair is resolved after 2 s or on a select press. This runs before
                // selectCard, so the same press that hides a pair also turns the next card.
                if (BrainGameCanvas.firstCard != -1 && BrainGameCanvas.secondCard != -1 && (BrainGameCanvas.thisTime - BrainGameCanvas.pairShownTime > 2000L || BrainGameCanvas.hasKeyBit(n, 16400))) {
                    BrainGameCanvas.resolveCards(BrainGameCanvas.firstCard == BrainGameCanvas.secondCard);
                }
                if (BrainGameCanvas.hasKeyBit(n, 16400)) {
                    BrainGameCanvas.selectCard();
                }
                // Back stops sound, frees board resources and returns to the main menu.
                if (BrainGameCanvas.hasKeyBit(n, 65536)) {
                    MidiPlayer.closeAll();
                    sound.stopAll();
                    BrainGameCanvas.unloadGameImages();
                    state = 15000;
                }
                // boardEmpty comes from this frame's drawBoard and is true only once every card
                // has finished clearing and been removed.
                if (!BrainGameCanvas.boardEmpty) break;
                state = 47000;
                break;
            }
            // The timer stays at 00:00 while revealBoard clears one card per frame; only 32768,
            // the bit of code 6, leaves for the main menu, and no ranking entry is offered.
            case 40005: {
                n = BrainGameCanvas.updateChangedKey();
                BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                TextRenderer.selectFont(2);
                if (BrainGameCanvas.isTimed()) {
                    BrainGameCanvas.drawRoundBox(g, 2595261, 863902, 282 - (BrainGameCanvas.timerWidth >> 1) - 5, 50, BrainGameCanvas.timerWidth + 10, TextRenderer.getFontHeight(), true);
                    int minutes = timeRemaining / 60;
                    int secs = timeRemaining % 60;
                    BrainGameCanvas.font.drawTextAligned(g, (minutes > 9 ? "" + minutes : "0" + minutes) + ":" + (secs > 9 ? "" + secs : "0" + secs), 282, 50, 1);
                }
                BrainGameCanvas.drawBoard(g);
                TextRenderer.selectFont(1);
                BrainGameCanvas.font.drawText(g, BrainGameCanvas.getText(54), 176, 208 - TextRenderer.getFontHeight(), 1, 332, 0);
                BrainGameCanvas.revealBoard();
                BrainGameCanvas.drawOkFooter(g);
                if (!BrainGameCanvas.hasKeyBit(n, 32768)) break;
                BrainGameCanvas.unloadGameImages();
                state = 15000;
                break;
            }
            case 42000: {
                tipBandImage = BrainGameCanvas.loadImage("/marquesina.png");
                // A null timeLimitText forces its text and width to be built on the first frame.
                timeLimitChoice = 0;
                timeLimitText = null;
                menu.setMenu(2);
                // Tip 0 belongs to menu item 20 and tip 1 to item 21, following
                // menu.selectedIndex.
                modeTips[0] = BrainGameCanvas.getText(31);
                modeTips[1] = BrainGameCanvas.getText(32);
                needsRepaint = true;
                state = 42005;
                break;
            }
            case 42005: {
                needsRepaint = true;
                n = BrainGameCanvas.updateChangedKey();
                boolean timeLimitChanged = false;
                if (BrainGameCanvas.hasKeyBit(n, 4098)) {
                    menu.navigate(0);
                    needsRepaint = true;
                    // Moving in the menu restarts the tip from the right edge, since its text
                    // changes.
                    tipX = 352;
                }
                if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                    menu.navigate(1);
                    needsRepaint = true;
                    tipX = 352;
                }
                // 1032 joins code 3 and key '4', 2080 joins code 4 and key '6'; they change the
                // limit only while item 21, the timed game, is selected, 0 wrapping down to 2 and
                // 2 up to 0.
                if (BrainGameCanvas.hasKeyBit(n, 1032) && menu.isSelected(21)) {
                    --timeLimitChoice;
                    if (timeLimitChoice < 0) {
                        timeLimitChoice = 2;
                    }
                    needsRepaint = true;
                    timeLimitChanged = true;
                }
                if (BrainGameCanvas.hasKeyBit(n, 2080) && menu.isSelected(21)) {
                    ++timeLimitChoice;
                    if (timeLimitChoice > 2) {
                        timeLimitChoice = 0;
                    }
                    needsRepaint = true;
                    timeLimitChanged = true;
                }
                if (timeLimitChanged || timeLimitText == null) {
                    switch (timeLimitChoice) {
                        case 0: {
                            // Choice 0 uses text 33 and the others text 34, the same strings
                            // setListSection uses for ranking sections 1 to 3.
                            timeLimitText = "1 " + BrainGameCanvas.getText(33);
                            break;
                        }
                        case 1: {
                            timeLimitText = "2 " + BrainGameCanvas.getText(34);
                            break;
                        }
                        case 2: {
                            timeLimitText = "5 " + BrainGameCanvas.getText(34);
                        }
                    }
                    timeLimitTextWidth = BrainGameCanvas.font.getTextWidth(timeLimitText);
                }
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    menu.drawMenu(g, 50, 150, 0, 10, -1, 0, 1);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawBackFooter(g);
                    needsRepaint = false;
                }
                if (menu.isSelected(21) && timeLimitText != null) {
                    BrainGameCanvas.font.drawTextAligned(g, timeLimitText, 176, 240, 1);
                    // Arrows flank the limit text 10 px out plus the bounce offset; transform 2,
                    // the MIDP mirror, turns the left one around.
                    BrainGameCanvas.drawImageTransformed(g, Menu.rightArrow, 176 - (timeLimitTextWidth >> 1) - Menu.rightArrow.getWidth() - 10 - offset, 240 + TextRenderer.getHalfFontHeight() - (Menu.rightArrow.getHeight() >> 1), 2, 0);
                    BrainGameCanvas.drawImageTransformed(g, Menu.rightArrow, 176 + (timeLimitTextWidth >> 1) + 10 + offset, 240 + TextRenderer.getHalfFontHeight() - (Menu.rightArrow.getHeight() >> 1), 0, 0);
                }
                TextRenderer.selectFont(0);
                // The band is centred on the tip line at y 350.
                BrainGameCanvas.drawImageAnchored(g, tipBandImage, 0, 350 + TextRenderer.getHalfFontHeight() - (tipBandImage.getHeight() >> 1), 0);
                BrainGameCanvas.font.drawTextAligned(g, modeTips[menu.selectedIndex], tipX, 350, 0);
                // A 200 px tip restarts once tipX falls below -200, which takes 185 frames from
                // 352.
                BrainGameCanvas.tipX -= 3;
                if (tipX < -BrainGameCanvas.font.getTextWidth(modeTips[menu.selectedIndex])) {
                    BrainGameCanvas.tipX = 352;
                }
                // Confirming item 21 sets time and mode from the choice; item 20 starts untimed
                // mode 0. Both reset phase so loading begins at step 0.
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(21)) {
                    switch (timeLimitChoice) {
                        case 0: {
                            timeRemaining = 60;
                            gameMode = 1;
                            break;
                        }
                        case 1: {
                            timeRemaining = 120;
                            gameMode = 2;
                            break;
                        }
                        case 2: {
                            timeRemaining = 300;
                            gameMode = 3;
                        }
                    }
                    state = 30000;
                    phase = 0;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168) && menu.isSelected(20)) {
                    gameMode = 0;
                    state = 30000;
                    phase = 0;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 15000;
                tipBandImage = null;
                break;
            }
            case 43000: {
                // The table is read from storage only on the first visit; later visits show the
                // arrays kept in memory.
                bkgndImage = BrainGameCanvas.loadImage("/gameplayBack.png");
                TextRenderer.loadFont(2);
                screenText = BrainGameCanvas.getText(11);
                screenTextWidth = BrainGameCanvas.font.getTextWidth(BrainGameCanvas.screenText);
                if (scoreNames == null) {
                    this.syncRanking(false);
                }
                this.setListSection(0);
                state = 43005;
                break;
            }
            case 43005: {
                n = BrainGameCanvas.readKeys();
                TextRenderer.selectFont(1);
                BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                BrainGameCanvas.drawRoundBox(g, 2595261, 863902, 176 - (BrainGameCanvas.screenTextWidth >> 1) - 5, 20, BrainGameCanvas.screenTextWidth + 10, TextRenderer.getFontHeight(), true);
                BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.screenText, 176, 20, 1);
                BrainGameCanvas.updateOffset();
                // the padding makes the section arrows bounce with the offset
                String padding = "";
                if (BrainGameCanvas.abs(BrainGameCanvas.offset) == 0) {
                    padding = "";
                }
                if (BrainGameCanvas.abs(BrainGameCanvas.offset) == 1) {
                    padding = " ";
                }
                if (BrainGameCanvas.abs(BrainGameCanvas.offset) == 2) {
                    padding = "  ";
                }
                if (BrainGameCanvas.abs(offset) == 3) {
                    padding = "   ";
                }
                // The section name sits between angle brackets; padding widens by one space per
                // step of |offset|, 0 to 3.
                BrainGameCanvas.font.drawTextAligned(g, "<" + padding + sectionText + padding + ">", 176, 70, 1);
                // updateList runs before listRowY is reset, so its down-scroll test sees where the
                // previous frame's rows ended.
                this.updateList(n);
                this.listRowY = this.listYStart + 5;
                // The up arrow shows only while the list is scrolled down from its top.
                if (this.listYStart < 140) {
                    BrainGameCanvas.drawImageTransformed(g, Menu.upArrow, 176 - BrainGameCanvas.halved(Menu.upArrow.getWidth()), 140 - Menu.upArrow.getHeight() - BrainGameCanvas.offset, 0, 0);
                }
                // Clips to x 10 to 342 and y 140 to 386, so rows scrolled out of the band are
                // hidden.
                g.setClip(10, 140, 352 - BrainGameCanvas.doubled(10), 246);
                // Each entry is a name line, then a score line, advancing two font heights plus 10
                // px; drawing stops once a row would start below 386.
                for (int i2 = 0; i2 < scoreNames[this.listSection].length && this.listRowY <= 386; ++i2) {
                    TextRenderer.selectFont(1);
                    BrainGameCanvas.font.drawLine(g, scoreNames[this.listSection][i2], 176, this.listRowY, 1, 1);
                    this.listRowY += TextRenderer.getFontHeight();
                    TextRenderer.selectFont(2);
                    // Zero scores are left blank. Section 0 shows attempts as a number; timed
                    // sections show m:ss, so 75 becomes 1:15 and 45 becomes 0:45.
                    if (scores[this.listSection][i2] > 0) {
                        if (this.listSection == 0) {
                            BrainGameCanvas.font.drawTextAligned(g, "" + scores[this.listSection][i2], 176, this.listRowY, 1);
                        } else {
                            int minutes = scores[this.listSection][i2] / 60;
                            int secs = minutes > 0 ? scores[this.listSection][i2] % 60 : scores[this.listSection][i2];
                            BrainGameCanvas.font.drawTextAligned(g, "" + minutes + ":" + (secs < 10 ? "0" + secs : "" + secs), 176, this.listRowY, 1);
                        }
                    }
                    this.listRowY += TextRenderer.getFontHeight() + 10;
                }
                // The full 352×416 clip is restored before the arrow and footer.
                g.setClip(0, 0, 352, 416);
                if (this.listRowY > 386) {
                    // Transform 3, MIDP's 180° rotation, points the arrow down when rows continue
                    // below the band.
                    BrainGameCanvas.drawImageTransformed(g, Menu.upArrow, 176 - BrainGameCanvas.halved(Menu.upArrow.getWidth()), 386 + BrainGameCanvas.offset, 3, 0);
                }
                BrainGameCanvas.drawBackFooter(g);
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                // Leaving frees the background and font 2; a null bkgndImage makes loadImages load
                // the menu background again in 15000.
                bkgndImage = null;
                sectionText = null;
                TextRenderer.unloadFont(2);
                state = 15000;
                break;
            }
            case 45000: {
                bkgndImage = BrainGameCanvas.loadImage("/gameplayBack.png");
                trophyImage = BrainGameCanvas.loadImage("/copa.png");
                // The undo icon takes backImage's place for this screen and is cleared on confirm,
                // so the menu reloads the usual icon.
                backImage = BrainGameCanvas.loadImage("/icon_UNDO.png");
                playerName = "";
                // preChar -1 means no multi-tap key is pending.
                preChar = -1;
                charIndex = 0;
                BrainGameCanvas.stateTime = BrainGameCanvas.thisTime;
                sound.play((byte)2, false);
                state = 45005;
                break;
            }
            case 45005: {
                n = BrainGameCanvas.updateChangedKey();
                BrainGameCanvas.updateOffset();
                BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                TextRenderer.selectFont(1);
                BrainGameCanvas.font.drawTextAligned(g, BrainGameCanvas.getText(56), 176, 50, 1);
                BrainGameCanvas.drawImageCentered(g, trophyImage, 0, 90, 352);
                BrainGameCanvas.font.drawText(g, BrainGameCanvas.getText(28), 176, 300, 1, 332, 0);
                String shownName = playerName;
                // A dash marks the next free position when no key is pending and there is room,
                // shown while bit 3 of the frame time is set.
                if (preChar == -1 && playerName.length() < numOfChars && (BrainGameCanvas.thisTime >> 3) % 2L > 0L) {
                    shownName = shownName + "-";
                }
                BrainGameCanvas.font.drawTextAligned(g, shownName, 176, 335, 1);
                int n2 = BrainGameCanvas.registerKey(n);
                if (n2 != -1) {
                    BrainGameCanvas.addCharToName(n2);
                } else if (BrainGameCanvas.thisTime - BrainGameCanvas.stateTime > 1500L && preChar != -1) {
                    charIndex = 0;
                    preChar = -1;
                }
                // 32768, the bit of code 6, saves only a non-empty name; the score is seconds for
                // timed modes and attempts otherwise, filed under gameMode.
                if (!playerName.equals("") && BrainGameCanvas.hasKeyBit(n, 32768)) {
                    sound.stopAll();
                    state = 15000;
                    bkgndImage = null;
                    trophyImage = null;
                    backImage = null;
                    this.addScore(gameMode, BrainGameCanvas.isTimed() ? seconds : counter, playerName);
                    this.syncRanking(true);
                } else if (BrainGameCanvas.hasKeyBit(n, 65536) && playerName.length() > 0) {
                    playerName = playerName.substring(0, playerName.length() - 1);
                    preChar = -1;
                    charIndex = 0;
                    BrainGameCanvas.stateTime = BrainGameCanvas.thisTime;
                }
                BrainGameCanvas.drawOkFooter(g);
                // The undo icon is drawn only when there is something to delete.
                if (playerName.length() <= 0) break;
                BrainGameCanvas.drawBackFooter(g);
                break;
            }
            case 46000: {
                // Text 44 asks whether to reset the rankings.
                BrainGameCanvas.screenText = BrainGameCanvas.getText(44);
                needsRepaint = true;
                state = 46005;
                break;
            }
            case 46005: {
                n = BrainGameCanvas.updateChangedKey();
                if (needsRepaint) {
                    BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                    TextRenderer.selectFont(1);
                    BrainGameCanvas.font.drawText(g, BrainGameCanvas.screenText, 176, 170, 1, 332, 0);
                    BrainGameCanvas.drawOkFooter(g);
                    BrainGameCanvas.drawNoFooter(g);
                    needsRepaint = false;
                }
                if (BrainGameCanvas.hasKeyBit(n, 49168)) {
                    // Every table is replaced with empty slots, which are then written over the
                    // stored records.
                    this.initRanking();
                    this.syncRanking(true);
                    state = 18000;
                }
                if (!BrainGameCanvas.hasKeyBit(n, 65536)) break;
                state = 18000;
                break;
            }
            case 47000: {
                // Board resources are freed and menu images reloaded, so the win screen draws on
                // the menu background.
                BrainGameCanvas.unloadGameImages();
                BrainGameCanvas.loadImages();
                state = 47005;
                BrainGameCanvas.stateTime = BrainGameCanvas.thisTime;
                break;
            }
            case 47005: {
                sound.play((byte)2, false);
                n = BrainGameCanvas.updateChangedKey();
                BrainGameCanvas.drawImageAnchored(g, bkgndImage, 0, 0, 0);
                TextRenderer.selectFont(1);
                // The last argument is 1 for the first 3000 ms and -1 after.
                BrainGameCanvas.font.drawTextSpaced(g, BrainGameCanvas.getText(53), 176, 208 - TextRenderer.getFontHeight(), 1, 332, 0, BrainGameCanvas.thisTime - BrainGameCanvas.stateTime < 3000L ? 1 : -1);
                BrainGameCanvas.drawOkFooter(g);
                if (!BrainGameCanvas.hasKeyBit(n, 49168)) break;
                // Only a score that would enter the section's top five leads to name entry;
                // otherwise the game returns to the main menu.
                if (this.findRankIndex(gameMode, BrainGameCanvas.isTimed() ? seconds : counter) != -1) {
                    state = 45000;
                    break;
                }
                sound.stopAll();
                state = 15000;
            }
        }
        // Each frame ends with the full clip restored, since the ranking screen narrows it.
        g.setClip(0, 0, 352, 416);
        g.setColor(255, 10, 10);
        g.drawLine(0, 416, 352, 416);
        TextRenderer.releaseAll();
    }

    /**
     * The plate sits in the bottom-left corner and the icon's bottom centre at half the plate
     * width, y 413; footerImage must be loaded whenever okImage is.
     */
    private static void drawOkFooter(Graphics g) {
        if (okImage == null) {
            return;
        }
        // The icon is centred on the footer plate, 3 px above the bottom edge.
        g.drawImage(footerImage, 0, 416 - footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(okImage, footerImage.getWidth() >> 1, 413, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private static void drawBackFooter(Graphics g) {
        if (backImage == null) {
            return;
        }
        // The same plate in the bottom-right corner, with the icon centred on it; drawNoFooter
        // uses this spot too.
        g.drawImage(footerImage, 352, 416 - footerImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
        g.drawImage(backImage, 352 - (footerImage.getWidth() >> 1), 413, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private static void drawNoFooter(Graphics g) {
        if (noImage == null) {
            return;
        }
        g.drawImage(footerImage, 352, 416 - footerImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
        g.drawImage(noImage, 352 - (footerImage.getWidth() >> 1), 413, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws every card and removes those whose clear has finished, also releasing the image of
     * that pair index. A card removed this frame still marks the board non-empty, so the board
     * reads empty only on the next frame.
     */
    private static void drawBoard(Graphics g) {
        BrainGameCanvas.boardEmpty = true;
        int n = 0;
        while (n < cardsInArray.length) {
            int n2 = 0;
            while (n2 < cardsInArray[n].length) {
                if (cardsInArray[n][n2] != null) {
                    cardsInArray[n][n2].draw(g);
                    if (cardsInArray[n][n2].finished) {
                        Card.pairImages[cardsInArray[n][n2].pairIndex] = null;
                        cardsInArray[n][n2] = null;
                    }
                    BrainGameCanvas.boardEmpty = false;
                }
                ++n2;
            }
            ++n;
        }
    }

    /**
     * The cursor sits 2 px up and left of its cell: column 2 gives x 53 + 82 − 2 = 133. Region (0,
     * 0) of the 37×37 strip shows while no card is turned, region (37, 0) while one is.
     */
    private static void drawCursor(Graphics g) {
        int cursorX = horizontalOffset + posOfCursor[0] * 41 - 2;
        int cursorY = verticalOffset + posOfCursor[1] * 41 - 2;
        if (BrainGameCanvas.firstCard == -1) {
            BrainGameCanvas.drawImageRegion(g, cursorImage, 0, 0, 37, 37, cursorX, cursorY, 0, 0);
        } else {
            BrainGameCanvas.drawImageRegion(g, cursorImage, 37, 0, 37, 37, cursorX, cursorY, 0, 0);
        }
    }

    /**
     * One direction is taken per call: up, then down, then left, then right. Both axes wrap using
     * cardsInArray.length, so moving up from row 0 lands on row 5.
     */
    private void moveCursor(int n) {
        if (BrainGameCanvas.hasKeyBit(n, 4098)) {
            --posOfCursor[1];
            if (posOfCursor[1] < 0) {
                posOfCursor[1] = cardsInArray.length - 1;
            }
        } else {
            if (BrainGameCanvas.hasKeyBit(n, 8320)) {
                ++posOfCursor[1];
                if (posOfCursor[1] != cardsInArray.length) {
                    return;
                }
                posOfCursor[1] = 0;
            } else if (BrainGameCanvas.hasKeyBit(n, 1032)) {
                --posOfCursor[0];
                if (posOfCursor[0] < 0) {
                    posOfCursor[0] = cardsInArray.length - 1;
                }
            } else if (BrainGameCanvas.hasKeyBit(n, 2080)) {
                ++posOfCursor[0];
                if (posOfCursor[0] == cardsInArray.length) {
                    posOfCursor[0] = 0;
                }
            }
        }
    }

    /**
     * The first face-down card stores its pair index in firstCard. A second face-down card is
     * taken only while secondCard is empty. It counts one attempt, starts the 2-second display
     * timer and, on equal pair indexes, removes one from pairsLeft. A face-up card or a third card
     * does nothing.
     */
    private static void selectCard() {
        if (cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]] != null) {
            if (BrainGameCanvas.firstCard == -1 && cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]].isBack()) {
                cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]].setFaceUp();
                BrainGameCanvas.firstCard = cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]].pairIndex;
            } else {
                if (BrainGameCanvas.secondCard != -1 || !cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]].isBack()) {
                    return;
                }
                cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]].setFaceUp();
                BrainGameCanvas.secondCard = cardsInArray[BrainGameCanvas.posOfCursor[0]][BrainGameCanvas.posOfCursor[1]].pairIndex;
                BrainGameCanvas.pairShownTime = BrainGameCanvas.thisTime;
                ++BrainGameCanvas.counter;
                if (BrainGameCanvas.firstCard == BrainGameCanvas.secondCard) {
                    sound.play((byte)2, false);
                    BrainGameCanvas.pairsLeft--;
                    return;
                }
            }
            sound.play((byte)1, false);
        }
    }

    /**
     * Places one new card for each pair index 0 to 17 in a random empty cell, at that cell's pixel
     * position. It retries until it hits an empty cell, so at least 18 cells must be empty or the
     * search never ends; loading calls it twice on a cleared board.
     */
    private static void shuffleBoard() {
        // Created on the first placement after resetBoard has set it null.
        if (Card.pairImages == null) {
            Card.pairImages = new Image[18];
        }
        int n = 0;
        while (n < 18) {
            int col;
            int row;
            do {
                col = BrainGameCanvas.randomInt(0, 5);
                row = BrainGameCanvas.randomInt(0, 5);
            } while (BrainGameCanvas.cardsInArray[col][row] != null);
            BrainGameCanvas.cardsInArray[col][row] = new Card(n, horizontalOffset + col * 41, verticalOffset + row * 41);
            ++n;
        }
    }

    /**
     * Unlike clearBoardData, this also drops the shared Card images.
     */
    private static void resetBoard() {
        Card.backImage = null;
        Card.clearImage = null;
        Card.pairImages = null;
        int n = 0;
        while (n < 6) {
            int n2 = 0;
            while (n2 < 6) {
                BrainGameCanvas.cardsInArray[n2][n] = null;
                ++n2;
            }
            ++n;
        }
    }

    private static void clearBoardData() {
        int n = 0;
        while (n < 6) {
            int n2 = 0;
            while (n2 < 6) {
                BrainGameCanvas.cardsInArray[n2][n] = null;
                ++n2;
            }
            ++n;
        }
    }

    private static void resolveCards(boolean matched) {
        int n = 0;
        while (n < 6) {
            int n2 = 0;
            while (n2 < 6) {
                // A face-up card is one turned in the current attempt. Only those cards are
                // cleared on a match or turned back on a miss.
                if (cardsInArray[n2][n] != null && cardsInArray[n2][n].state == Card.CARD_FACE_UP) {
                    if (matched) {
                        cardsInArray[n2][n].setCleared();
                    } else {
                        cardsInArray[n2][n].setBack();
                    }
                }
                ++n2;
            }
            ++n;
        }
        // Both slots end at -1, so the next select turns a first card.
        BrainGameCanvas.firstCard = -1;
        BrainGameCanvas.secondCard = -1;
    }

    /**
     * Clears at most one card that is not being cleared per call and returns, so the board empties
     * one card per frame after time runs out. Finished cards are dropped as the scan reaches them.
     */
    private static void revealBoard() {
        int n = 0;
        while (n < 6) {
            int n2 = 0;
            while (n2 < 6) {
                if (cardsInArray[n2][n] != null) {
                    if (cardsInArray[n2][n].state != Card.CARD_CLEARED) {
                        cardsInArray[n2][n].setCleared();
                        return;
                    }
                    if (cardsInArray[n2][n].finished) {
                        cardsInArray[n2][n] = null;
                    }
                }
                ++n2;
            }
            ++n;
        }
    }

    /**
     * nextInt may be negative, so the remainder by n2 + 1 lies in −n2 to n2, and values below n
     * are drawn again; with (0, 5) the result is 0 to 5.
     */
    private static int randomInt(int n, int n2) {
        do {
            BrainGameCanvas.num = BrainGameCanvas.rand.nextInt() % (n2 + 1);
        } while (BrainGameCanvas.num < n);
        return BrainGameCanvas.num;
    }

    // keeps a held direction key so it can repeat while pressed
    private static void updateKeys() {
        // 0x408, 0x1002, 0x820 and 0x2080 are the left, up, right and down pairs from mapKey. If a
        // key is held when a direction arrives, the held bits are kept in releasedSoonKey; the new
        // bits become arrowKey, and the repeat time restarts unless a key was kept.
        if (BrainGameCanvas.arrowKey != 0 && ((BrainGameCanvas.changedKey & 0x408) > 0 || (BrainGameCanvas.changedKey & 0x1002) > 0 || (BrainGameCanvas.changedKey & 0x820) > 0 || (BrainGameCanvas.changedKey & 0x2080) > 0)) {
            BrainGameCanvas.releasedSoonKey = BrainGameCanvas.arrowKey;
        } else {
            BrainGameCanvas.releasedSoonKey = 0;
        }
        BrainGameCanvas.arrowKey = BrainGameCanvas.changedKey;
        if (BrainGameCanvas.releasedSoonKey == 0) {
            BrainGameCanvas.keyRepeatTime = BrainGameCanvas.thisTime;
        }
    }

    /**
     * With nothing kept, clears the held key. Otherwise, for a direction input, restores the kept
     * key if the input overlaps the held one, as when the newer of two held directions is
     * released; the kept key is then forgotten in every case.
     */
    private static void removeMapKey(int n) {
        if (BrainGameCanvas.releasedSoonKey == 0) {
            BrainGameCanvas.arrowKey = 0;
            return;
        }
        if ((n & 0x408) > 0 || (n & 0x1002) > 0 || (n & 0x820) > 0 || (n & 0x2080) > 0) {
            if ((n & BrainGameCanvas.arrowKey) <= 0) {
                BrainGameCanvas.releasedSoonKey = 0;
                return;
            }
            BrainGameCanvas.arrowKey = releasedSoonKey;
        }
        BrainGameCanvas.releasedSoonKey = 0;
    }

    private static int abs(int n) {
        if (n >= 0) {
            return n;
        }
        return -n;
    }

    // maps a key code to its bit, or to the inverted bit mask when bl is false
    private static int mapKey(int n, boolean bl) {
        // Codes 1 to 7 are compared by absolute value, so −1 and 1 give the same bit; 48 to 57 are
        // the MIDP digit keys '0' to '9', mapped to 512 and to 1 up to 256. With bl false the
        // result is the 24-bit complement of the bit, such as 16744447 for code 6. Unknown codes
        // give 0.
        if (BrainGameCanvas.abs(n) == 6) {
            if (bl) {
                return 32768;
            }
            return 16744447;
        }
        if (BrainGameCanvas.abs(n) == 7) {
            if (bl) {
                return 65536;
            }
            return 16711679;
        }
        switch (BrainGameCanvas.abs(n)) {
            case 1: {
                if (bl) {
                    return 4096;
                }
                return 16773119;
            }
            case 2: {
                if (bl) {
                    return 8192;
                }
                return 16769023;
            }
            case 3: {
                if (bl) {
                    return 1024;
                }
                return 16776191;
            }
            case 4: {
                if (bl) {
                    return 2048;
                }
                return 16775167;
            }
            case 5: {
                if (bl) {
                    return 16384;
                }
                return 16760831;
            }
            case 48: {
                if (bl) {
                    return 512;
                }
                return 16776703;
            }
            case 49: {
                if (bl) {
                    return 1;
                }
                return 16777214;
            }
            case 50: {
                if (bl) {
                    return 2;
                }
                return 16777213;
            }
            case 51: {
                if (bl) {
                    return 4;
                }
                return 16777211;
            }
            case 52: {
                if (bl) {
                    return 8;
                }
                return 16777207;
            }
            case 53: {
                if (bl) {
                    return 16;
                }
                return 16777199;
            }
            case 54: {
                if (bl) {
                    return 32;
                }
                return 16777183;
            }
            case 55: {
                if (bl) {
                    return 64;
                }
                return 16777151;
            }
            case 56: {
                if (bl) {
                    return 128;
                }
                return 16777087;
            }
            case 57: {
                if (bl) {
                    return 256;
                }
                return 16776959;
            }
        }
        return 0;
    }

    /**
     * Returns the keys gathered since the last call and ANDs changedKey with releaseMask.
     */
    private static int updateChangedKey() {
        int n = BrainGameCanvas.changedKey;
        BrainGameCanvas.changedKey &= BrainGameCanvas.releaseMask;
        return n;
    }

    /**
     * Consumes new key bits like updateChangedKey but returns the held arrowKey. The repeat time
     * moves to now when the new bits equal the held key and either nothing is held or the last
     * refresh was at most 400 ms ago.
     */
    private static int readKeys() {
        int keys = BrainGameCanvas.updateChangedKey();
        if ((BrainGameCanvas.arrowKey == 0 || BrainGameCanvas.thisTime - BrainGameCanvas.keyRepeatTime <= 400L) && BrainGameCanvas.arrowKey == keys) {
            BrainGameCanvas.keyRepeatTime = BrainGameCanvas.thisTime;
        }
        return BrainGameCanvas.arrowKey;
    }

    /**
     * Turns a digit key's bit back into 0 to 9, the row of chars; any other value, including
     * several bits at once, gives -1.
     */
    private static int registerKey(int n) {
        switch (n) {
            case 512: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 8: {
                return 4;
            }
            case 16: {
                return 5;
            }
            case 32: {
                return 6;
            }
            case 64: {
                return 7;
            }
            case 128: {
                return 8;
            }
            case 256: {
                return 9;
            }
        }
        return -1;
    }

    /**
     * Works because every mask mapKey produces with bl true is positive.
     */
    private static boolean hasKeyBit(int n, int keyMask) {
        if ((n & keyMask) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the event thread and only ORs the key's bit into changedKey, which the game thread
     * reads and clears on its next frame.
     */
    public final void keyPressed(int k) {
        BrainGameCanvas.changedKey |= BrainGameCanvas.mapKey(k, true);
        BrainGameCanvas.updateKeys();
    }

    public final void keyReleased(int k) {
        BrainGameCanvas.releaseMask &= BrainGameCanvas.mapKey(k, true);
        BrainGameCanvas.removeMapKey(BrainGameCanvas.mapKey(k, true));
    }

    // multi-tap text entry: pressing the same key again quickly cycles its characters
    private static void addCharToName(int n) {
        // A full name accepts only another press of the pending key, which replaces the last
        // character rather than adding one.
        if (BrainGameCanvas.playerName.length() >= BrainGameCanvas.numOfChars && BrainGameCanvas.preChar != n) {
            return;
        }
        // The same key within 1500 ms advances to its next character, wrapping, and replaces the
        // last one: '2' pressed quickly gives A, then B, C, 2 and A again.
        if (BrainGameCanvas.preChar == n && (BrainGameCanvas.thisTime - BrainGameCanvas.stateTime <= 1500L || BrainGameCanvas.preChar == -1)) {
            BrainGameCanvas.stateTime = BrainGameCanvas.thisTime;
            BrainGameCanvas.preChar = n;
            ++BrainGameCanvas.charIndex;
            if (BrainGameCanvas.charIndex >= BrainGameCanvas.chars[n].length) {
                BrainGameCanvas.charIndex = 0;
            }
            BrainGameCanvas.playerName = BrainGameCanvas.playerName.substring(0, BrainGameCanvas.playerName.length() - 1);
            BrainGameCanvas.playerName = BrainGameCanvas.playerName + BrainGameCanvas.chars[n][BrainGameCanvas.charIndex];
        } else {
            // A different key, or a slow press, appends that key's first character and starts a
            // new 1500 ms window.
            BrainGameCanvas.stateTime = BrainGameCanvas.thisTime;
            BrainGameCanvas.preChar = n;
            BrainGameCanvas.charIndex = 0;
            BrainGameCanvas.playerName = BrainGameCanvas.playerName + BrainGameCanvas.chars[n][BrainGameCanvas.charIndex];
        }
    }

    /**
     * Keeps one two-byte record in "brainConfig": byte 0 is selectedLanguage and byte 1 is 0.
     * Saving overwrites the first record or adds one; loading reads the first record. Returns
     * false when the store fails or no record could be read.
     */
    private static boolean syncConfig(boolean save) {
        RecordStore record = null;
        RecordEnumeration recordEnumeration = null;
        try {
            byte[] data = new byte[2];
            record = RecordStore.openRecordStore("brainConfig", true);
            recordEnumeration = record.enumerateRecords(null, null, false);
            if (save) {
                data[0] = (byte)BrainGameCanvas.selectedLanguage;
                data[1] = 0;
                if (recordEnumeration.hasNextElement()) {
                    record.setRecord(recordEnumeration.nextRecordId(), data, 0, data.length);
                } else {
                    record.addRecord(data, 0, data.length);
                }
                return true;
            }
            try {
                // With no record, nextRecordId throws; the handler sets -1, closes both handles
                // itself and saves, so -1 is stored for the next start.
                data = record.getRecord(recordEnumeration.nextRecordId());
                BrainGameCanvas.selectedLanguage = data[0];
                return true;
            }
            catch (Exception exception) {
                BrainGameCanvas.selectedLanguage = -1;
                recordEnumeration.reset();
                // Nulling the handles here keeps finally from closing them again after the nested
                // save has reopened the store.
                if (recordEnumeration != null) {
                    recordEnumeration.destroy();
                    recordEnumeration = null;
                }
                if (record != null) {
                    try {
                        record.closeRecordStore();
                    }
                    catch (RecordStoreException recordStoreException) {
                        // empty catch block
                    }
                    record = null;
                }
                BrainGameCanvas.syncConfig(true);
                return false;
            }
        }
        catch (RecordStoreException recordStoreException) {
            return false;
        }
        finally {
            if (recordEnumeration != null) {
                recordEnumeration.destroy();
            }
            if (record != null) {
                try {
                    record.closeRecordStore();
                }
                catch (RecordStoreException recordStoreException) {
                    // empty catch block
                }
            }
            System.gc();
        }
    }

    // each record holds a name followed by its score as two big-endian bytes
    private boolean syncRanking(boolean save) {
        RecordStore store = null;
        RecordEnumeration enumeration = null;
        try {
            if (scoreNames == null) {
                this.initRanking();
            }
            store = RecordStore.openRecordStore("brainRanking", true);
            enumeration = store.enumerateRecords(null, null, false);
            if (save) {
                enumeration.reset();
                int n = enumeration.numRecords();
                for (int i = 0; i < n; ++i) {
                    store.deleteRecord(enumeration.nextRecordId());
                }
                for (int section = 0; section < 4; ++section) {
                    for (int rank = 0; rank < 5; ++rank) {
                        int score = BrainGameCanvas.scores[section][rank];
                        // Only the low 16 bits of a score are kept: 300 becomes bytes 1 and 44,
                        // read back as 1 × 256 + 44 = 300.
                        byte[] scoreBytes = new byte[]{(byte)((score & 65280) >> 8), (byte)(score & 255)};
                        byte[] nameBytes = scoreNames[section][rank].getBytes();
                        byte[] data = new byte[nameBytes.length + scoreBytes.length];
                        int i;
                        for (i = 0; i < nameBytes.length; ++i) {
                            data[i] = nameBytes[i];
                        }
                        data[i] = scoreBytes[0];
                        data[i + 1] = scoreBytes[1];
                        store.addRecord(data, 0, data.length);
                    }
                }
                return true;
            }
            for (int section = 3; section >= 0; --section) {
                int rank = 4;
                while (rank >= 0) {
                    try {
                        byte[] record = store.getRecord(enumeration.nextRecordId());
                        byte[] nameBytes = new byte[record.length - 2];
                        byte[] scoreBytes = new byte[2];
                        String name = "";
                        int i;
                        for (i = 0; i < nameBytes.length; ++i) {
                            nameBytes[i] = record[i];
                            // Each byte is widened to a char one at a time.
                            name = name + (char)nameBytes[i];
                        }
                        scoreBytes[0] = record[i];
                        scoreBytes[1] = record[i + 1];
                        BrainGameCanvas.scoreNames[section][rank] = name;
                        BrainGameCanvas.scores[section][rank] = ((scoreBytes[0] & 255) << 8) + (scoreBytes[1] & 255);
                        --rank;
                    }
                    catch (Exception exception) {
                        // A failed read, such as too few records, writes the in-memory tables over
                        // the store, which are the "---" defaults on a first load, then closes
                        // both handles here and returns false.
                        this.syncRanking(true);
                        enumeration.reset();
                        if (enumeration != null) {
                            enumeration.destroy();
                            enumeration = null;
                        }
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            }
                            catch (RecordStoreException recordStoreException) {
                                // empty catch block
                            }
                            store = null;
                        }
                        return false;
                    }
                }
            }
            return true;
        }
        catch (RecordStoreException recordStoreException) {
            return false;
        }
        finally {
            if (enumeration != null) {
                enumeration.destroy();
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException recordStoreException) {
                    // empty catch block
                }
            }
            System.gc();
        }
    }

    /**
     * Every section gets five empty slots with score 0 and name "---"; the later loops bound on
     * scoreNames[1].length, which is 5 like the others. The view returns to section 0.
     */
    private void initRanking() {
        BrainGameCanvas.scores = new int[4][5];
        BrainGameCanvas.scoreNames = new String[4][5];
        int n = 0;
        while (n < BrainGameCanvas.scoreNames[0].length) {
            BrainGameCanvas.scoreNames[0][n] = "---";
            ++n;
        }
        n = 0;
        while (n < BrainGameCanvas.scoreNames[1].length) {
            BrainGameCanvas.scoreNames[1][n] = "---";
            ++n;
        }
        n = 0;
        while (n < BrainGameCanvas.scoreNames[1].length) {
            BrainGameCanvas.scoreNames[2][n] = "---";
            ++n;
        }
        n = 0;
        while (n < BrainGameCanvas.scoreNames[1].length) {
            BrainGameCanvas.scoreNames[3][n] = "---";
            ++n;
        }
        this.setListSection(0);
    }

    /**
     * Section 0 is the untimed table and 1 to 3 the 1, 2 and 5 minute tables, in gameMode order.
     * Any section change scrolls back to the top.
     */
    private void setListSection(int n) {
        this.listSection = n;
        switch (this.listSection) {
            case 0: {
                sectionText = BrainGameCanvas.getText(24);
                break;
            }
            case 1: {
                sectionText = "1 " + BrainGameCanvas.getText(33);
                break;
            }
            case 2: {
                sectionText = "2 " + BrainGameCanvas.getText(34);
                break;
            }
            case 3: {
                sectionText = "5 " + BrainGameCanvas.getText(34);
            }
        }
        this.listYStart = 140;
    }

    /**
     * Up scrolls 10 px until listYStart is back at 140; down scrolls only while the previous
     * frame's rows ran past 386. Left and right cycle sections 0 to 3 with wrapping and reset the
     * scroll.
     */
    private void updateList(int keys) {
        if (BrainGameCanvas.hasKeyBit(keys, 4098)) {
            if (this.listYStart < 140) {
                this.listYStart += 10;
            }
        } else if (BrainGameCanvas.hasKeyBit(keys, 8320)) {
            if (this.listRowY > 386) {
                this.listYStart -= 10;
            }
        } else {
            BrainGameCanvas.removeMapKey(keys);
        }
        if (BrainGameCanvas.hasKeyBit(keys, 1032)) {
            --this.listSection;
            if (this.listSection < 0) {
                this.listSection = 3;
            }
            this.setListSection(this.listSection);
            return;
        }
        if (BrainGameCanvas.hasKeyBit(keys, 2080)) {
            ++this.listSection;
            if (this.listSection >= 4) {
                this.listSection = 0;
            }
            this.setListSection(this.listSection);
        }
    }

    /**
     * Lower scores rank higher and a 0 slot counts as free. With [20, 30, 0, 0, 0], 25 gives rank
     * 1 and 40 gives rank 2; if all five slots hold scores at or below the new one, the result is
     * -1.
     */
    private int findRankIndex(int section, int score) {
        if (BrainGameCanvas.scores == null) {
            this.syncRanking(false);
        }
        int rank = 0;
        while (rank < BrainGameCanvas.scores[section].length) {
            if (score < BrainGameCanvas.scores[section][rank] || BrainGameCanvas.scores[section][rank] == 0) {
                return rank;
            }
            ++rank;
        }
        return -1;
    }

    /**
     * Shifts the ranks below the slot down one, dropping rank 4, then writes the entry: inserting
     * 25 into [20, 30, 35, 0, 0] gives [20, 25, 30, 35, 0].
     */
    private boolean addScore(int section, int score, String name) {
        int rank = this.findRankIndex(section, score);
        if (rank == -1) {
            return false;
        }
        int i = 4;
        while (i > rank) {
            BrainGameCanvas.scores[section][i] = BrainGameCanvas.scores[section][i - 1];
            BrainGameCanvas.scoreNames[section][i] = BrainGameCanvas.scoreNames[section][i - 1];
            --i;
        }
        BrainGameCanvas.scores[section][rank] = score;
        BrainGameCanvas.scoreNames[section][rank] = name;
        return true;
    }

    /**
     * A null image draws a 20×20 marker at the point instead of the image.
     */
    public static void drawImageAnchored(Graphics g, Image img, int posx, int posy, int anch) {
        if (img == null) {
            BrainGameCanvas.drawMissingImage(g, posx, posy);
            return;
        }
        BrainGameCanvas.drawImageTransformed(g, img, posx, posy, 0, anch);
    }

    /**
     * The whole image goes through drawRegion, so MIDP transforms such as mirroring and rotation
     * apply.
     */
    public static void drawImageTransformed(Graphics g, Image img, int posx, int posy, int trans, int anch) {
        if (img == null) {
            BrainGameCanvas.drawMissingImage(g, posx, posy);
            return;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), trans, posx, posy, anch);
    }

    public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int xcoord, int ycoord, int transform, int anchor) {
        if (image == null) {
            BrainGameCanvas.drawMissingImage(g, xcoord, ycoord);
            return;
        }
        g.drawRegion(image, srcX, srcY, width, height, transform, xcoord, ycoord, anchor);
    }

    /**
     * Centres the image within Width from xcoord: a 100 px trophy in width 352 lands at x 126.
     */
    private static void drawImageCentered(Graphics g, Image image, int xcoord, int ycoord, int Width) {
        if (image == null) {
            BrainGameCanvas.drawMissingImage(g, xcoord, ycoord);
            return;
        }
        BrainGameCanvas.drawImageAnchored(g, image, xcoord + ((Width >> 1) - (image.getWidth() >> 1)), ycoord, 0);
    }

    private static void drawMissingImage(Graphics g, int x, int y) {
        g.setColor(16711680);
        g.fillRect(x, y, 20, 20);
    }

    /**
     * With bold, a shadow is drawn first, 2 px down and right. The frame is 1 px larger than the
     * box on each side and the fill 1 px smaller, leaving a 2 px border band; corners use 15 px
     * arcs.
     */
    private static void drawRoundBox(Graphics g, int frameColor, int bgColor, int xcoord, int ycoord, int width, int height, boolean bold) {
        if (bold) {
            g.setColor(3684408);
            g.fillRoundRect(xcoord + 2, ycoord + 2, width, height, 15, 15);
        }
        g.setColor(frameColor);
        g.fillRoundRect(xcoord - 1, ycoord - 1, width + 2, height + 2, 15, 15);
        g.setColor(bgColor);
        g.fillRoundRect(xcoord + 1, ycoord + 1, width - 2, height - 2, 15, 15);
    }

    /**
     * Moves offset one step per call between -maxDown and maxDown and holds one call at each end
     * to turn: from 0 upward it runs 1, 2, 3, 3, 2, 1, 0, -1, -2, -3, -3, -2.
     */
    public static void updateOffset() {
        if (bUp) {
            if (offset < maxDown) {
                ++offset;
            } else {
                BrainGameCanvas.bUp = false;
            }
        } else if (offset > -BrainGameCanvas.maxDown) {
            --offset;
        } else {
            BrainGameCanvas.bUp = true;
        }
    }

    /**
     * Returns null if the image cannot be read; the draw helpers then show their marker.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        }
    }

    static {
        rand = new Random();
        modeTipSlots = 12;
        modeTips = new String[BrainGameCanvas.modeTipSlots];
        font = new TextRenderer(1);
        menu = new Menu();
        bkgndImage = null;
        footerImage = null;
        okImage = null;
        noImage = null;
        backImage = null;
        controlsImage = null;
        tipBandImage = null;
        trophyImage = null;
        cursorImage = null;
        // Names hold at most six characters.
        numOfChars = 6;
        // Row i lists the characters digit key i cycles through in name entry; row 0 is
        // punctuation, and row 1 is a space, then '1'.
        chars = new char[][]{{'.', ',', '?', '!', '*', '+', '-'}, {' ', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6', '\u00d1'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};
        cardsInArray = new Card[6][6];
        horizontalOffset = 53;
        verticalOffset = 100;
        posOfCursor = new int[2];
        firstCard = -1;
        secondCard = -1;
        changedKey = 0;
        releaseMask = 0;
        arrowKey = 0;
        releasedSoonKey = 0;
        keyRepeatTime = 0L;
        offset = 0;
        maxDown = 3;
        bUp = true;
    }
}
