package emulator;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet the way MicroEmulator's headless mode does, and waits for its screens. */
public class Run {

    /** The JAD file whose properties (getAppProperty) the program gets, as the README's run gives. */
    public static String jad = "tallavex.jad";

    public static DisplayAccess start(String midlet) throws Exception {
        // The tests read the program's static fields directly, so the MIDlet has to be loaded by
        // the same class loader as the test classes.
        Headless.main(new String[] {"--usesystemclassloader", "--impl",
                "org.microemu.cldc.file.FileSystem", midlet, "--propertiesjad", jad});
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the events queued so far have been handled, or the program has ended. */
    public static void settle(DisplayAccess display) throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        // The lock is taken before callSerially, so the runnable cannot notify before this thread
        // waits.
        synchronized (done) {
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            // The flag covers a runnable that already ran in this thread, where the lock is
            // reentrant and its notify came too early to be seen.
            if (!ran[0]) {
                // This is bounded, because an ended program never runs the runnable. A spurious
                // wakeup also just returns.
                done.wait(5000);
            }
        }
    }

    /** Presses and releases a key, and waits until both are handled, and the repaint they ask. */
    public static void key(DisplayAccess display, int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        // One settle for the press, one for the release, and one for the repaint they queue.
        settle(display);
        settle(display);
        settle(display);
    }

    /** Waits until the display shows a screen of the given type. */
    public static Displayable await(DisplayAccess display, Class type) throws InterruptedException {
        // 500 tries at 10 ms is about 5 seconds.
        for (int i = 0; i < 500; i++) {
            Displayable current = display.getCurrent();
            if (type.isInstance(current)) {
                return current;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + type.getName() + ", but " + display.getCurrent());
    }
}
