/*
 * Walks the options menu: the picture size and its clamp to the canvas width, the help,
 * picture-type and control-setup screens, the drive choice, the colour-match toggle and the
 * player. Each screen is awaited and left before the next choice.
 */
package tallavex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class OptionScreensTest {

    @Test
    public void optionsOpenTheirScreens() throws Exception {
        DisplayAccess display = TallaVexTest.toEditor();
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 1);
        TallaVexTest.enter(display, "20");
        TallaVexTest.enter(display, "10");
        assertEquals(20, EditorCanvas.pictureWidth);
        assertEquals(10, EditorCanvas.pictureHeight);
        // a width past the canvas, which the pixel buffers are sized to, takes the canvas's
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 1);
        // A width 24 cells past the canvas is cut back to the canvas width, since the pixel
        // buffers have that size.
        TallaVexTest.enter(display, "" + (EditorCanvas.canvasWidth + 24));
        TallaVexTest.enter(display, "10");
        assertEquals(EditorCanvas.canvasWidth, EditorCanvas.pictureWidth);

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 11);
        Run.await(display, HelpCanvas.class);
        Run.key(display, -6);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 13);
        Run.await(display, PictureTypeCanvas.class);
        Run.key(display, -7);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 19);
        Run.await(display, ControlSetupCanvas.class);
        Run.key(display, -7);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 22);
        assertEquals(7, ListMenuCanvas.currentMenu);
        TallaVexTest.choose(display, 0, 1);
        // The second item of menu 7 sets the drive prefix to "b:" and clears the command token.
        assertEquals("b:", FileBridge.pathPrefix);
        assertEquals("", EditorCanvas.commandToken);
        Run.await(display, EditorCanvas.class);

        // In the Options screen, one step down and the right soft key flip the colour-match flag,
        // so the test compares against the value it had before.
        boolean exact = EditorCanvas.fastColorMatch;
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 2);
        Run.await(display, Options.class);
        Run.key(display, -2);
        Run.key(display, -7);
        assertEquals(!exact, EditorCanvas.fastColorMatch);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 11);
        Run.await(display, PlayerCanvas.class);
        Run.key(display, -7);
        Run.await(display, EditorCanvas.class);
    }
}
