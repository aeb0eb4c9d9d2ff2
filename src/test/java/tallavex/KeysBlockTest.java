/*
 * Checks that the keys block ignores the options key and stays on the editor, and that only a held
 * '#' (pressed, repeated, released) lifts it.
 */
package tallavex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class KeysBlockTest {

    @Test
    public void keysBlockIgnoresKeysUntilHashIsHeld() throws Exception {
        DisplayAccess display = TallaVexTest.toEditor();
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 18);
        assertTrue(EditorCanvas.keysLocked);
        Run.key(display, TallaVexTest.OPTIONS);
        // With the keys locked, the options key opens no menu.
        assertTrue(display.getCurrent() instanceof EditorCanvas);
        display.keyPressed(Canvas.KEY_POUND);
        display.keyRepeated(Canvas.KEY_POUND);
        display.keyReleased(Canvas.KEY_POUND);
        Run.settle(display);
        assertFalse(EditorCanvas.keysLocked);
    }
}
