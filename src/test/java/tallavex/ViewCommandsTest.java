package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class ViewCommandsTest {

    @Test
    public void viewCommandsChangeTheView() throws Exception {
        DisplayAccess display = TallaVexTest.toEditor();
        boolean doubled = PaintCanvas2.doubleSize;
        int width = PaintCanvas2.brushSize2;
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 0);
        assertEquals(!doubled, PaintCanvas2.doubleSize);
        assertEquals(doubled ? width * 2 : width / 2, PaintCanvas2.brushSize2, 1);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 15);
        assertTrue(PaintCanvas2.confirmPending);
        assertTrue(PaintCanvas2.brushSize2 > (doubled ? width * 2 : width / 2) + 1);

        Run.key(display, Canvas.KEY_NUM6);
        Run.key(display, Canvas.KEY_NUM8);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 3);
        TallaVexTest.choose(display, 0, 0);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 3);
        TallaVexTest.choose(display, 0, 2);
        assertEquals(2, PaintCanvas2.guideCount);
        assertEquals(1, PaintCanvas2.guideKinds[0]);
        assertEquals(1, PaintCanvas2.historyY[0]);
        assertEquals(3, PaintCanvas2.guideKinds[1]);
        assertEquals(1, PaintCanvas2.columnX[1]);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 3);
        TallaVexTest.choose(display, 0, 4);
        assertEquals(0, PaintCanvas2.guideCount);

        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 9);
        assertEquals(1, PaintCanvas2.strokeStyle);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 8);
        TallaVexTest.enter(display, "3");
        assertEquals(3, PaintCanvas2.zoomLevel);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 15);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 1);
        TallaVexTest.enter(display, "" + PaintCanvas2.canvasWidth);
        TallaVexTest.enter(display, "20");
        Run.key(display, Canvas.KEY_NUM4);
        assertEquals(0, PaintCanvas2.cursorCol + PaintCanvas2.scrollX);
        for (int i = 0; i < PaintCanvas2.viewWidth + 2; i++) Run.key(display, Canvas.KEY_NUM6);
        assertEquals(PaintCanvas2.viewWidth + 2, PaintCanvas2.cursorCol + PaintCanvas2.scrollX);
        assertEquals(3, PaintCanvas2.scrollX);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 19);
        assertTrue(PaintCanvas2.helpVisible);
    }
}
