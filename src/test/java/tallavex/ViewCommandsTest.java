/*
 * Drives the view commands: double size and wide screen change the view width, guides are added at
 * the cursor and then cleared, the stroke style and line weight are set, the view scrolls with the
 * cursor on a picture as wide as the canvas, and preview is opened.
 */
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
        boolean doubled = EditorCanvas.doubleSize;
        int width = EditorCanvas.maxViewWidth;
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 0);
        assertEquals(!doubled, EditorCanvas.doubleSize);
        // Toggling double size halves or doubles the view width, within one cell for rounding.
        assertEquals(doubled ? width * 2 : width / 2, EditorCanvas.maxViewWidth, 1);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 15);
        assertTrue(EditorCanvas.wideScreen);
        // Wide screen widens the view past the double-size width by more than the one-cell
        // tolerance.
        assertTrue(EditorCanvas.maxViewWidth > (doubled ? width * 2 : width / 2) + 1);

        Run.key(display, Canvas.KEY_NUM6);
        Run.key(display, Canvas.KEY_NUM8);
        // Adds two guides at the cursor, one through its row (kind 1) and one through its column
        // (kind 3); item 4 of the same menu removes both.
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 3);
        TallaVexTest.choose(display, 0, 0);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 3);
        TallaVexTest.choose(display, 0, 2);
        assertEquals(2, EditorCanvas.guideCount);
        assertEquals(1, EditorCanvas.guideKinds[0]);
        assertEquals(1, EditorCanvas.guideRows[0]);
        assertEquals(3, EditorCanvas.guideKinds[1]);
        assertEquals(1, EditorCanvas.guideColumns[1]);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 3);
        TallaVexTest.choose(display, 0, 4);
        assertEquals(0, EditorCanvas.guideCount);

        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 9);
        assertEquals(1, EditorCanvas.strokeStyle);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 8);
        TallaVexTest.enter(display, "3");
        assertEquals(3, EditorCanvas.lineWeight);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 15);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 1);
        TallaVexTest.enter(display, "" + EditorCanvas.canvasWidth);
        TallaVexTest.enter(display, "20");
        Run.key(display, Canvas.KEY_NUM4);
        assertEquals(0, EditorCanvas.viewCursorX + EditorCanvas.scrollX);
        // Moving right viewWidth+2 times puts the cursor at absolute column viewWidth+2; with
        // scrollX 3 the view cursor stays at viewWidth-1, the last visible column.
        for (int i = 0; i < EditorCanvas.viewWidth + 2; i++) Run.key(display, Canvas.KEY_NUM6);
        assertEquals(EditorCanvas.viewWidth + 2, EditorCanvas.viewCursorX + EditorCanvas.scrollX);
        assertEquals(3, EditorCanvas.scrollX);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 19);
        assertTrue(EditorCanvas.previewShown);
    }
}
