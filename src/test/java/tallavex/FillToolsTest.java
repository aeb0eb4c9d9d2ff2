package tallavex;

import static org.junit.Assert.assertEquals;

import static tallavex.ToolsTest.*;

import org.junit.Test;

import emulator.Run;

/** Fill and Fill 2 in the editor, and undo. */
public class FillToolsTest {

    @Test
    public void fillStopsAtOtherColoursAndFill2AtTheSecondColour() throws Exception {
        toEditor();
        tool(10);
        // Tool 10 from 2,2 to 6,6 draws the black frame the fills run against.
        clicks(2, 2, 6, 6);
        // the palette (soft left): the next colour as the first one
        Run.key(display, -6);
        Run.await(display, PaletteCanvas.class);
        Run.key(display, '6');
        Run.key(display, '5');
        Run.await(display, EditorCanvas.class);
        assertEquals(1, EditorCanvas.curColor);
        // Fill inside the black frame: the white inside only
        tool(3);
        clicks(4, 4);
        // Only the frame's white inside took colour 1.
        assertCells((byte) 1, 3, 3, 4, 4, 5, 5);
        assertCells(BLACK, 2, 2, 6, 4);
        assertCells(WHITE, 1, 1, 7, 7);
        // Fill 2 from inside: everything up to the white, the black frame too
        tool(4);
        clicks(4, 4);
        assertCells((byte) 1, 2, 2, 6, 4, 4, 4);
        assertCells(WHITE, 1, 1, 7, 7);
        // One undo takes back the whole Fill 2, leaving the first Fill's colour inside.
        undo();
        assertCells(BLACK, 2, 2, 6, 4);
        assertCells((byte) 1, 4, 4);
    }
}
