package tallavex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class TallaVexTest {

    /** Starts the editor: splash, any key, '4' for the Nokia keys, left soft key for English. */
    static DisplayAccess toEnglishStartScreen() throws Exception {
        DisplayAccess display = Run.start("tallavex.TallaVex");
        Run.await(display, MainCanvas.class);
        Run.key(display, Canvas.KEY_NUM5);
        Run.key(display, Canvas.KEY_NUM4);
        Run.key(display, -6);
        Run.await(display, StartScreen.class);
        return display;
    }

    @Test
    public void startPicksNokiaKeysAndEnglishThenReachesTheEditor() throws Exception {
        DisplayAccess display = toEnglishStartScreen();
        StartScreen start = (StartScreen) display.getCurrent();
        assertEquals(1, Strings.language);
        assertEquals("Open", Strings.get(13));

        Run.key(display, start.getKeyCode(Canvas.RIGHT));
        assertEquals(1, StartScreen.selected);
        Run.key(display, start.getKeyCode(Canvas.LEFT));
        Run.key(display, start.getKeyCode(Canvas.LEFT));
        assertEquals(8, StartScreen.selected);

        Run.key(display, -6);
        Run.await(display, PaintCanvas2.class);
    }
}
