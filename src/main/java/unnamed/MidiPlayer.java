/*
 * Pools up to four MIDI players from the MIDP media API, keyed by the track id stored in
 * playerSlots. acquire finds or loads a track; when all four slots are taken, it evicts them in
 * turn through nextSlot. play only records which slot to start and whether to loop. update, called
 * repeatedly against BrainGameCanvas.frameTime, does the actual starting and stopping. All state
 * is static, so every instance drives the same pool, and the constructor resets it.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
    public static Player[] players;
    // track id loaded in each player slot, -1 when free
    public static byte[] playerSlots;
    /**
     * Slot requested by play and not yet handled by update; -1 when nothing is pending.
     */
    public static byte currentSlot;
    public static boolean looping;
    /**
     * Next slot to evict when none is free; cycles through 0 to 3.
     */
    public static byte nextSlot;
    /**
     * frameTime of the last full update pass, used for the 200 ms throttle.
     */
    public static long lastTime;
    
    static {
        MidiPlayer.looping = false;
        MidiPlayer.nextSlot = 0;
    }
    
    public MidiPlayer() {
        MidiPlayer.players = new Player[4];
        MidiPlayer.playerSlots = new byte[4];
        for (int i = 0; i < MidiPlayer.playerSlots.length; ++i) {
            MidiPlayer.playerSlots[i] = -1;
        }
        MidiPlayer.currentSlot = -1;
        MidiPlayer.lastTime = BrainGameCanvas.frameTime;
        // Loads track 0 into slot 0 and closes it at once, leaving every slot free.
        this.acquire((byte)0);
        this.release(0);
    }
    
    /**
     * Returns the slot already holding trackId without reloading it. Otherwise it takes the first
     * free slot, or closes and reuses the slot at nextSlot. It returns -1 when eviction or player
     * creation fails, and the chosen slot is then left free.
     */
    public final int acquire(final byte trackId) {
        int slot = -1;
        for (int i = 0; i < MidiPlayer.playerSlots.length; ++i) {
            if (MidiPlayer.playerSlots[i] == trackId) {
                return i;
            }
        }
        for (int j = 0; j < MidiPlayer.playerSlots.length && slot == -1; ++j) {
            if (MidiPlayer.playerSlots[j] == -1) {
                slot = j;
            }
        }
        if (slot == -1) {
            try {
                this.release(MidiPlayer.nextSlot);
                slot = MidiPlayer.nextSlot;
                ++MidiPlayer.nextSlot;
                if (MidiPlayer.nextSlot == 4) {
                    MidiPlayer.nextSlot = 0;
                }
            }
            catch (Exception ex) {
                return -1;
            }
        }
        try {
            // The player is only created here; update is what starts it.
            MidiPlayer.players[slot] = Manager.createPlayer(this.getClass().getResourceAsStream("/" + trackName(trackId)), "audio/midi");
            MidiPlayer.playerSlots[slot] = trackId;
            return slot;
        }
        catch (Exception ex2) {
            return -1;
        }
    }
    
    private void release(final int slot) {
        try {
            // Empty slots are skipped; if closing throws, the exception is printed and the slot
            // keeps its track id.
            if (MidiPlayer.players[slot] == null) {
                return;
            }
            // A playing player is stopped before it is closed.
            if (MidiPlayer.players[slot].getState() == Player.STARTED) {
                stopPlayer(slot);
            }
            MidiPlayer.players[slot].close();
            MidiPlayer.players[slot] = null;
            MidiPlayer.playerSlots[slot] = -1;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void stopAll() {
        for (int i = 0; i < MidiPlayer.playerSlots.length; ++i) {
            if (MidiPlayer.playerSlots[i] != -1) {
                this.release(i);
            }
        }
        MidiPlayer.currentSlot = -1;
        System.gc();
    }
    
    public final void play(final byte trackId, final boolean looping) {
        // With music off the request is dropped entirely, so nothing is loaded.
        if (!BrainGameCanvas.isPlayingMusic) {
            return;
        }
        MidiPlayer.looping = looping;
        boolean found = false;
        int slot = 0;
        for (int i = 0; i < MidiPlayer.playerSlots.length && !found; ++i) {
            if (MidiPlayer.playerSlots[i] == trackId) {
                found = true;
                slot = i;
            }
        }
        if (!found) {
            // If acquire fails, -1 is cast to byte and stored, so update sees no pending request.
            slot = this.acquire(trackId);
        }
        MidiPlayer.currentSlot = (byte)slot;
    }
    
    /**
     * Stops and deallocates started players but keeps them open and their slots assigned; only
     * slots without a player are marked free.
     */
    public static void closeAll() {
        for (int i = 0; i < MidiPlayer.players.length; ++i) {
            if (MidiPlayer.players[i] != null) {
                try {
                    if (MidiPlayer.players[i].getState() == Player.STARTED) {
                        MidiPlayer.players[i].stop();
                        MidiPlayer.players[i].deallocate();
                    }
                }
                catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                MidiPlayer.playerSlots[i] = -1;
            }
        }
        MidiPlayer.currentSlot = -1;
    }
    
    private static void stopPlayer(final int slot) {
        try {
            if (MidiPlayer.players[slot].getState() == Player.STARTED) {
                MidiPlayer.players[slot].stop();
                MidiPlayer.players[slot].deallocate();
            }
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void update() {
        // Throttle: with no request pending, a pass runs at most once per 200 ms of frameTime,
        // while a pending request is handled on every call. For example, lastTime 900, frameTime
        // 1000 and currentSlot -1 returns at once.
        if (BrainGameCanvas.frameTime - MidiPlayer.lastTime < 200L) {
            if (MidiPlayer.currentSlot == -1) {
                return;
            }
        }
        MidiPlayer.lastTime = BrainGameCanvas.frameTime;
        try {
            if (MidiPlayer.currentSlot == -1) {
                for (int i = 0; i < MidiPlayer.players.length; ++i) {
                    // Idle prefetched players free their resources while nothing is requested.
                    if (MidiPlayer.players[i] != null && MidiPlayer.players[i].getState() == Player.PREFETCHED) {
                        MidiPlayer.players[i].deallocate();
                    }
                }
                return;
            }
            // Every started player is stopped except, when looping, the current one, so only one
            // track sounds at a time.
            for (int j = 0; j < MidiPlayer.players.length; ++j) {
                if (MidiPlayer.players[j] != null) {
                    try {
                        if (MidiPlayer.players[j].getState() == Player.STARTED && (!MidiPlayer.looping || (MidiPlayer.looping && j != MidiPlayer.currentSlot))) {
                            stopPlayer(j);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // A looping track is started again whenever it is no longer in the STARTED state, so
            // it keeps repeating across update calls.
            if (MidiPlayer.looping && MidiPlayer.players[MidiPlayer.currentSlot].getState() != Player.STARTED) {
                MidiPlayer.players[MidiPlayer.currentSlot].start();
            }
            else if (!MidiPlayer.looping) {
                // A one-shot track is stopped if it is still running and then started. The request
                // is then cleared so that later passes do not restart it.
                if (MidiPlayer.players[MidiPlayer.currentSlot].getState() == Player.STARTED) {
                    stopPlayer(MidiPlayer.currentSlot);
                }
                MidiPlayer.players[MidiPlayer.currentSlot].start();
                MidiPlayer.currentSlot = -1;
            }
        }
        catch (MediaException ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Track ids 0 to 2 map to resource names; any other id gives null.
     */
    private static String trackName(final byte trackId) {
        switch (trackId) {
            case 0: {
                return "MENU.mid";
            }
            case 1: {
                return "TECLAS.mid";
            }
            case 2: {
                return "ACIERTO.mid";
            }
            default: {
                return null;
            }
        }
    }
}
