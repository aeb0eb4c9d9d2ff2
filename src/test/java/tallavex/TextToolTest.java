package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallavex.ToolsTest.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import emulator.Run;

/** The text tool: the text typed is drawn at the cursor, and undo. */
public class TextToolTest {

    @Test
    public void textToolPlacesTheTypedTextAtTheCursorAndUndo() throws Exception {
        toEditor();
        moveTo(2, 1);
        // Tool 14 is the text tool; the cursor stands at (2,1).
        tool(14);
        // The first time, the text screen places a text already made (none); back, and 5 again
        Run.key(display, '5');
        Run.await(display, TextEditorScreen.class);
        // The 16x16 picture fits the screen: the view stays unscrolled, the position at the cursor
        Run.settle(display);
        assertEquals(0, TextEditorScreen.viewX);
        assertEquals(0, TextEditorScreen.viewY);
        // textX starts at the cursor's column.
        assertEquals(2, TextEditorScreen.textX);
        Run.key(display, -6);
        Run.await(display, EditorCanvas.class);
        Run.key(display, '5');
        TextBox box = (TextBox) Run.await(display, TextBox.class);
        box.setString("IIII");
        // Confirms with the command labelled by string 15.
        display.commandAction(new Command(Strings.get(15), Command.OK, 1), box);
        Run.await(display, TextEditorScreen.class);
        // The right soft key places the text on the picture.
        Run.key(display, -7);
        Run.await(display, EditorCanvas.class);
        Run.settle(display);
        int black = count(BLACK);
        assertTrue("text drawn: " + black, black > 8);
        // Columns 0 and 1 lie left of the cursor at x=2, so the text must not reach them.
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 16; y++) {
                assertCells(WHITE, x, y);
            }
        }
        undo();
        // The whole text is one undo step: all 256 cells are white again.
        assertEquals(256, count(WHITE));
    }
}
