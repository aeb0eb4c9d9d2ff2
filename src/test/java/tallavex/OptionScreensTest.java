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
        assertEquals(20, PaintCanvas2.gridHeight);
        assertEquals(10, PaintCanvas2.gridWidth);
        // a width past the canvas, which the pixel buffers are sized to, takes the canvas's
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 1);
        TallaVexTest.enter(display, "" + (PaintCanvas2.canvasWidth + 24));
        TallaVexTest.enter(display, "10");
        assertEquals(PaintCanvas2.canvasWidth, PaintCanvas2.gridHeight);

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 11);
        Run.await(display, EditorCanvas3.class);
        Run.key(display, -6);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 13);
        Run.await(display, MenuCanvas.class);
        Run.key(display, -7);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 19);
        Run.await(display, MainMenuCanvas.class);
        Run.key(display, -7);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 22);
        assertEquals(7, MenuCanvas2.currentMenu);
        TallaVexTest.choose(display, 0, 1);
        assertEquals("b:", FileBridge.pathPrefix);
        assertEquals("", PaintCanvas2.currentFile);
        Run.await(display, PaintCanvas2.class);

        boolean exact = PaintCanvas2.firstRun;
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 2);
        Run.await(display, Options.class);
        Run.key(display, -2);
        Run.key(display, -7);
        assertEquals(!exact, PaintCanvas2.firstRun);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 11);
        Run.await(display, TabCanvas.class);
        Run.key(display, -7);
        Run.await(display, PaintCanvas2.class);
    }
}
