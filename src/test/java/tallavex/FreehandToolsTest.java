package tallavex;

import static tallavex.ToolsTest.*;

import org.junit.Test;

import emulator.Run;

/** Pen, Brush and Invertor in the editor, and undo. */
public class FreehandToolsTest {

    @Test
    public void penBrushAndInvertorDrawUnderTheCursorAndUndo() throws Exception {
        toEditor();
        // Pen: 5 plots one cell
        clicks(1, 1);
        assertCells(BLACK, 1, 1);
        undo();
        assertCells(WHITE, 1, 1);
        // Brush: chosen with the pen down, it paints each cell the cursor leaves; undo takes the
        // last one back
        moveTo(1, 3);
        tool(1);
        moveTo(4, 3);
        assertCells(BLACK, 1, 3, 2, 3, 3, 3);
        undo();
        assertCells(BLACK, 1, 3, 2, 3);
        assertCells(WHITE, 3, 3);
        // 5 lifts the pen, so passing over 4,4 paints nothing.
        Run.key(display, '5');
        moveTo(4, 5);
        assertCells(WHITE, 4, 4);
        // Invertor: each cell the cursor leaves turns to its opposite colour
        tool(2);
        moveTo(1, 5);
        assertCells(BLACK, 4, 5, 3, 5, 2, 5);
        assertCells(WHITE, 1, 5);
        // back over a black cell: white again
        moveTo(3, 5);
        assertCells(BLACK, 1, 5);
        assertCells(WHITE, 2, 5);
        // Undo restores only the last inverted cell.
        undo();
        assertCells(BLACK, 2, 5);
    }
}
