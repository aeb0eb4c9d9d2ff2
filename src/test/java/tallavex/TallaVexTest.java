package tallavex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class TallaVexTest {

    /** Starts the editor: splash, any key, '4' for the Nokia keys, left soft key for English. */
    static DisplayAccess toEnglishStartScreen() throws Exception {
        DisplayAccess display = Run.start("tallavex.TallaVex");
        Run.await(display, MainCanvas.class);
        // Any key leaves the splash; '4' picks the Nokia key codes that the rest of the tests
        // send.
        Run.key(display, Canvas.KEY_NUM5);
        Run.key(display, Canvas.KEY_NUM4);
        // Left soft key chooses English (language 1).
        Run.key(display, -6);
        Run.await(display, StartScreen.class);
        return display;
    }

    /**
     * COMMANDS is the Nokia right-arrow code; '0' opens the options menu.
     */
    static final int OPTIONS = Canvas.KEY_NUM0, COMMANDS = -4;

    /** Starts the editor in English and leaves the start screen for the editor. */
    static DisplayAccess toEditor() throws Exception {
        DisplayAccess display = toEnglishStartScreen();
        Run.key(display, -6);
        Run.await(display, EditorCanvas.class);
        return display;
    }

    /** Opens a menu with its key ('0' options, right commands, left the 32x32 menu; 0 for the
     *  menu already shown), then chooses item i. */
    static void choose(DisplayAccess display, int menuKey, int item) throws InterruptedException {
        if (menuKey != 0) {
            Run.key(display, menuKey);
        }
        // Items count from 0: each -2 (down) moves one item, then -7 (right soft key) picks it.
        Run.await(display, ListMenuCanvas.class);
        Run.settle(display);
        Run.settle(display);
        for (int i = 0; i < item; i++) {
            Run.key(display, -2);
        }
        Run.key(display, -7);
    }

    /** Types a number into the value box on screen and confirms it. */
    static void enter(DisplayAccess display, String number) throws InterruptedException {
        ValueBox box = (ValueBox) Run.await(display, ValueBox.class);
        box.setString(number);
        // Confirms as if OK were pressed, then waits twice so that the next screen has been drawn.
        display.commandAction(new Command("OK", Command.OK, 1), box);
        Run.settle(display);
        Run.settle(display);
    }

    @Test
    public void startPicksNokiaKeysAndEnglishThenReachesTheEditor() throws Exception {
        DisplayAccess display = toEnglishStartScreen();
        StartScreen start = (StartScreen) display.getCurrent();
        assertEquals(1, Strings.language);
        assertEquals("Open", Strings.get(13));

        // The selection wraps: right from 0 gives 1, one left gives 0, the next gives 8, so there
        // are nine items.
        Run.key(display, start.getKeyCode(Canvas.RIGHT));
        assertEquals(1, StartScreen.selected);
        Run.key(display, start.getKeyCode(Canvas.LEFT));
        Run.key(display, start.getKeyCode(Canvas.LEFT));
        assertEquals(8, StartScreen.selected);

        Run.key(display, -6);
        Run.await(display, EditorCanvas.class);
    }
}
