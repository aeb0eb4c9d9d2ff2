/*
 * Runs a MIDlet whose static state holds one recorded instance, a shared display and two canvases
 * built when the class loads. startApp fetches the display for this instance and shows the main
 * menu. exit shuts the recorded instance down, and the two static routines rebuild or clear the
 * shared fields between runs.
 */
package tallavex;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class TallaVex
        extends FakeMIDlet {
    static TallaVex instance;
    static MainCanvas mainMenu;
    static EditorCanvas editor;
    static FakeDisplay display;

    static {
        MultiME.classLoaded("tallavex.TallaVex");
        mainMenu = new MainCanvas();
        editor = new EditorCanvas();
    }

    public TallaVex() {
        // exit reaches the MIDlet only through this field, so it needs an instance to have been
        // constructed.
        instance = this;
    }

    public void startApp() {
        display = FakeDisplay.getDisplay(this);
        display.setCurrent(mainMenu);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Clears instance after notifyDestroyed. A later call needs a new TallaVex to have been
     * constructed.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    // Repeats the static initializer.
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.TallaVex");
        mainMenu = new MainCanvas();
        editor = new EditorCanvas();
    }

    // Resets the static state.
    public static void staticSuperCleaningRoutine() {
        instance = null;
        mainMenu = null;
        editor = null;
        display = null;
    }
}
