package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.BrainGameCanvas;

/**
 * Entry point; the static fields expose the one MIDlet, display and canvas so other classes can
 * reach them without passing references.
 */
public class Midlet extends MIDlet {
    public static Display midletDisplay;
    public static MIDlet brainMidlet;
    public static BrainGameCanvas brainCanvas;
    public static boolean isPaused;
    public static Form errorScreen;

    public Midlet() {
        brainMidlet = this;
    }

    public void startApp() { // the canvas is only set up on the first call to startApp()
        if (midletDisplay == null) {
            midletDisplay = Display.getDisplay(this);
            brainCanvas = new BrainGameCanvas();
            BrainGameCanvas.mainMIDlet = this;
            brainCanvas.start();
            midletDisplay.setCurrent(brainCanvas);
        }
    }

    public void pauseApp() { //called by the system once another application becomes active (a call comes in for example)
    }

    /**
     * Ignores the unconditional flag and always shuts down through exit().
     */
    public void destroyApp(boolean unconditional) { //called by the system when the aplication is being closed
        exit();
    }

    public void exit() {
        System.gc();
        notifyDestroyed();
    }
    
    static {
        Midlet.brainCanvas = null;
        Midlet.isPaused = false;
        Midlet.errorScreen = null;
    }
}
