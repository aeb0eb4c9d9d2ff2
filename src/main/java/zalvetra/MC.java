/*
 * Hosts one MixerCanvas per instance and shows it on start. The constructor records the instance
 * so that the static exit, which the canvas calls on the 0 key, can destroy it.
 */
package zalvetra;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class MC
        extends FakeMIDlet {

    MixerCanvas canvas = new MixerCanvas();

    static MC instance;

    static {
        MultiME.classLoaded("zalvetra.MC");
    }

    public MC() {
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public static void exit() {
        // Throws a NullPointerException if no instance is recorded, as after an earlier exit or
        // after staticSuperCleaningRoutine.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        FakeDisplay.getDisplay(this).setCurrent(this.canvas);
    }

    // Repeats the static initializer.
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("zalvetra.MC");
    }

    // Resets the static state.
    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
