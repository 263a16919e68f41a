package memorypairs;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Starts the built suite in MicroEmulator's headless host, sends it key codes as the host
 * delivers them, and reads the game's state from the classes the host loaded.
 */
final class Driver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;
    static final StringBuffer log = new StringBuffer();
    static MIDlet midlet;
    static Class<?> canvas;

    static {
        // Host log messages are kept so a test can look for what the MIDlet asked the host to do.
        Logger.addAppender(event -> log.append(event.getMessage()).append('\n'));
    }

    /** Starts the suite anew, with in-memory record stores unless other host arguments say so. */
    static void start(String... hostArgs) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(hostArgs));
        // Caller arguments come first, then the device size, the suite jar and the MIDlet class
        // last.
        args.addAll(Arrays.asList("--resizableDevice", "352", "416", "--appclasspath", System.getProperty("suite.jar"), "Main.Midlet"));
        // The MIDlet of the previous start must not count as the new one.
        MIDlet old = midlet;
        Headless.main(args.toArray(new String[0]));
        await(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && m != old && m.getClass().getName().equals("Main.Midlet");
        }, "the MIDlet to start");
        midlet = MIDletBridge.getCurrentMIDlet();
        // The suite runs in the host's class loader, so the canvas is loaded through it to reach
        // the game's own statics.
        canvas = Class.forName("unnamed.BrainGameCanvas", true, midlet.getClass().getClassLoader());
    }

    /** From a first start: English, sound off, past the title screen to the main menu. */
    static void toMainMenu() throws Exception {
        start();
        awaitState(12005);
        press(FIRE);
        awaitState(13005);
        press(BACK);
        awaitState(14005);
        press(FIRE);
        awaitState(15005);
    }

    /** From the main menu: Play, Normal, and the board dealt. */
    static void startNormalGame() throws Exception {
        press(FIRE);
        awaitState(42005);
        press(FIRE);
        awaitState(30005);
    }

    static boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static Object get(String name) {
        return get(null, name);
    }

    /** A field of a game object, or a static of the canvas when the object is null. */
    static Object get(Object of, String name) {
        try {
            Field f = (of == null ? canvas : of.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object of, String name) {
        return (Integer) get(of, name);
    }

    static int state() {
        return getInt(null, "state");
    }

    static String text(int line) throws Exception {
        Object texts = get("textres");
        return (String) texts.getClass().getMethod("getLine", int.class).invoke(texts, line);
    }

    static String[] menuLabels() {
        return (String[]) get(get("menu"), "itemLabels");
    }

    static int selected() {
        return getInt(get("menu"), "selectedIndex");
    }

    static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 5 ms and fails after 90 s, reporting the game state at that moment.
        for (long end = System.currentTimeMillis() + 90000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; state " + state());
            }
        }
    }

    /** Waits for the state, and for one whole frame of it to be drawn. */
    static void awaitState(int wanted) throws InterruptedException {
        await(() -> state() == wanted, "state " + wanted);
        // A frame may already be under way when the state changes, so only the second one is drawn
        // wholly in it.
        frame();
        frame();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    // waits until the host's event thread has handled every event sent before
    // (or until the MIDlet has ended, which stops that thread)
    private static void sync(DisplayAccess display) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        // A MIDlet that has ended stops the event thread, so the latch would never count down.
        await(() -> done.getCount() == 0 || destroyed(), "the host's events");
    }

    // waits until the game loop has ended the frame under way
    static void frame() throws InterruptedException {
        // frameTime changes once per frame, so any change means a frame has ended.
        long time = (Long) get("frameTime");
        await(() -> (Long) get("frameTime") != time || destroyed(), "a frame");
    }

    /**
     * Each key is pressed, seen by one frame of the game, and released, on the display it was
     * pressed on: a key may end the MIDlet, and with it the MIDlet's access to that display.
     */
    static void press(int... codes) throws InterruptedException {
        for (int code : codes) {
            DisplayAccess display = display();
            display.keyPressed(code);
            sync(display);
            // The key stays down until the game has taken it (changedKey back at 0), for at most 2
            // s or until the MIDlet ends, so a quick release is not lost.
            for (long end = System.currentTimeMillis() + 2000; getInt(null, "changedKey") != 0 && !destroyed() && System.currentTimeMillis() < end; ) {
                Thread.sleep(2);
            }
            display.keyReleased(code);
            sync(display);
            frame();
        }
    }

    /**
     * Unlike press, the key is held for a set time, over as many frames as that spans.
     */
    static void hold(int code, long millis) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(code);
        Thread.sleep(millis);
        display.keyReleased(code);
        sync(display);
        frame();
    }

    /** The records of a store in the order the game enumerates them, or none. */
    static List<byte[]> records(String store) throws Exception {
        List<byte[]> records = new ArrayList<>();
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement(); ) {
                records.add(e.nextRecord());
            }
            rs.closeRecordStore();
        }
        catch (RecordStoreNotFoundException none) {
        }
        return records;
    }

    /** Writes rankings as the game does: section by section, each a name and a two-byte score. */
    static void writeRanking(String[][] names, int[][] scores) throws Exception {
        // Adds 20 records: 4 sections of 5, in rank order.
        RecordStore rs = RecordStore.openRecordStore("brainRanking", true);
        for (int section = 0; section < 4; ++section) {
            for (int rank = 0; rank < 5; ++rank) {
                byte[] name = names[section][rank].getBytes();
                byte[] data = Arrays.copyOf(name, name.length + 2);
                // The score is stored high byte first, so 300 is written as 1, 44.
                data[name.length] = (byte) (scores[section][rank] >> 8);
                data[name.length + 1] = (byte) scores[section][rank];
                rs.addRecord(data, 0, data.length);
            }
        }
        rs.closeRecordStore();
    }

    static Object card(int col, int row) {
        return ((Object[][]) get("cardsInArray"))[col][row];
    }

    static int cardsLeft() {
        int left = 0;
        for (Object[] column : (Object[][]) get("cardsInArray")) {
            for (Object card : column) {
                left += card == null ? 0 : 1;
            }
        }
        return left;
    }

    static int cardState(int col, int row) {
        return getInt(card(col, row), "state");
    }

    static int distance(int from, int to) {
        // Distance on the 6 wide ring: from 1 to 5 it is min(4, 2) = 2.
        int d = Math.floorMod(to - from, 6);
        return Math.min(d, 6 - d);
    }

    /** Moves the board cursor by the shortest way (it wraps at the edges) and turns the card. */
    static void turn(int col, int row) throws InterruptedException {
        int[] cursor = (int[]) get("posOfCursor");
        // dx and dy are 0 to 5; at 3 both ways are equally long and right or down is taken.
        int dx = Math.floorMod(col - cursor[0], 6), dy = Math.floorMod(row - cursor[1], 6);
        for (int i = 0; i < distance(0, dx); ++i) {
            press(dx <= 3 ? RIGHT : LEFT);
        }
        for (int i = 0; i < distance(0, dy); ++i) {
            press(dy <= 3 ? DOWN : UP);
        }
        press(FIRE);
    }

    /** Two cards of different pairs: the card under the cursor and its right or lower neighbour. */
    static int[] missPair() {
        int[] c = (int[]) get("posOfCursor");
        int pair = getInt(card(c[0], c[1]), "pairIndex");
        // Column 5's right neighbour is column 0.
        int right = (c[0] + 1) % 6;
        if (getInt(card(right, c[1]), "pairIndex") != pair) {
            return new int[] { c[0], c[1], right, c[1] };
        }
        // On a full board every pair index is on exactly two cards, so when the right neighbour is
        // the partner the lower one is not.
        return new int[] { c[0], c[1], c[0], (c[1] + 1) % 6 };
    }

    /** The face-down card nearest the cursor, or null when none is left. */
    static int[] nearestFaceDown() {
        int[] cursor = (int[]) get("posOfCursor");
        int[] best = null;
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 6; ++row) {
                // State 0 is face down. The strict comparison keeps the first card found, column
                // by column, on a tie.
                if (card(col, row) != null && cardState(col, row) == 0 && (best == null || distance(cursor[0], col) + distance(cursor[1], row) < distance(cursor[0], best[0]) + distance(cursor[1], best[1]))) {
                    best = new int[] { col, row };
                }
            }
        }
        return best;
    }

    /** The other card of the pair, wherever it lies. */
    static int[] partner(int[] of) {
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 6; ++row) {
                if (card(col, row) != null && (col != of[0] || row != of[1]) && getInt(card(col, row), "pairIndex") == getInt(card(of[0], of[1]), "pairIndex")) {
                    return new int[] { col, row };
                }
            }
        }
        return null;
    }

    /** Makes the given number of missed attempts, then matches every pair left, and waits for the result. */
    static void clearBoard(int misses) throws InterruptedException {
        for (int i = 0; i < misses; ++i) {
            int[] miss = missPair();
            turn(miss[0], miss[1]);
            turn(miss[2], miss[3]);
        }
        // Each pass matches one pair, so the loop ends once no face-down card is left.
        for (int[] card; (card = nearestFaceDown()) != null; ) {
            int[] other = partner(card);
            turn(card[0], card[1]);
            turn(other[0], other[1]);
        }
        awaitState(47005);
    }
}
