package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

/** The tool grid's shape tools drawn in the editor with the keys, and undone with up; the helpers of
 * the other tool tests. */
public class ToolsTest {

    /**
     * Cells are bytes, so white is stored as -1, all bits set.
     */
    static final byte BLACK = 0;
    static final byte WHITE = -1;

    /**
     * Shared by all helpers; set by toEditor, so every test must call it first.
     */
    static DisplayAccess display;

    /** The editor on its new 16x16 white picture, black on white. */
    static void toEditor() throws Exception {
        display = TallaVexTest.toEditor();
    }

    /** Picks the tool in the tool grid (soft right), moving from the last one chosen. */
    static void tool(int index) throws Exception {
        Run.key(display, -7);
        Run.await(display, ToolGridCanvas.class);
        // The grid has five columns: index/5 is the row, index%5 the column; from tool 0 to 13,
        // two downs and three rights.
        for (int i = EditorCanvas.tool / 5; i < index / 5; i++) Run.key(display, -2);
        for (int i = EditorCanvas.tool / 5; i > index / 5; i--) Run.key(display, -1);
        for (int i = EditorCanvas.tool % 5; i < index % 5; i++) Run.key(display, -4);
        for (int i = EditorCanvas.tool % 5; i > index % 5; i--) Run.key(display, -3);
        Run.key(display, -7);
        Run.await(display, EditorCanvas.class);
    }

    /** Moves the cursor with 2/4/6/8. */
    static void moveTo(int x, int y) throws Exception {
        while (EditorCanvas.viewCursorX < x) Run.key(display, '6');
        while (EditorCanvas.viewCursorX > x) Run.key(display, '4');
        while (EditorCanvas.viewCursorY < y) Run.key(display, '8');
        while (EditorCanvas.viewCursorY > y) Run.key(display, '2');
    }

    /** Presses 5 at each point in turn. */
    static void clicks(int... xy) throws Exception {
        // xy holds x,y pairs; an odd count reads past the end and throws.
        for (int i = 0; i < xy.length; i += 2) {
            moveTo(xy[i], xy[i + 1]);
            Run.key(display, '5');
        }
    }

    static void undo() throws Exception {
        // Up (-1) is undo in the editor.
        Run.key(display, -1);
    }

    static void assertCells(byte colour, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // pixels is indexed [x][y]; the message names the failing cell.
            assertEquals(xy[i] + "," + xy[i + 1], colour, EditorCanvas.pixels[xy[i]][xy[i + 1]]);
        }
    }

    static int count(byte colour) {
        int n = 0;
        // Fixed to the new 16x16 picture: 256 cells in all.
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                if (EditorCanvas.pixels[x][y] == colour) n++;
            }
        }
        return n;
    }

    /** Draws the shape with the clicks, checks it, and checks that undo leaves a white picture. */
    static void shape(int tool, int[] clicks, int[] black, int[] white) throws Exception {
        tool(tool);
        clicks(clicks);
        assertCells(BLACK, black);
        assertCells(WHITE, white);
        // Each shape must be one undo step, leaving all 256 cells white.
        undo();
        assertEquals(256, count(WHITE));
    }

    @Test
    public void shapeToolsDrawBetweenTheClickedPointsAndUndo() throws Exception {
        toEditor();
        // Line, Circle, Fill circle, Circle 2 (centre, corner), Fill circle 2, Frame, Fill frame
        shape(5, new int[] {1, 1, 5, 1}, new int[] {1, 1, 3, 1, 5, 1}, new int[] {6, 1, 3, 2});
        // Centre (5,5), radius 3: (5,2), (2,5), (8,5) and (5,8) lie on the circle, the centre
        // stays white.
        shape(6, new int[] {2, 2, 8, 8}, new int[] {5, 2, 2, 5, 8, 5, 5, 8}, new int[] {5, 5, 2, 2});
        shape(7, new int[] {2, 2, 8, 8}, new int[] {5, 4, 5, 5, 8, 5}, new int[] {2, 2, 9, 5});
        // The first click is the centre: (6,6) with corner (9,9) gives radius 3, so (6,3), (3,6)
        // and (9,6) are black.
        shape(8, new int[] {6, 6, 9, 9}, new int[] {6, 3, 3, 6, 9, 6}, new int[] {6, 6, 3, 3});
        shape(9, new int[] {6, 6, 9, 9}, new int[] {6, 4, 6, 6, 9, 6}, new int[] {3, 3, 10, 6});
        // Frame corners (2,2) and (6,6): the border is black, (4,4) inside stays white; the filled
        // frame below makes it black.
        shape(10, new int[] {2, 2, 6, 6}, new int[] {2, 2, 4, 2, 6, 6, 2, 4}, new int[] {4, 4, 7, 7});
        shape(11, new int[] {2, 2, 6, 6}, new int[] {2, 2, 4, 4, 6, 6}, new int[] {7, 7, 1, 1});
        // Triangle: three clicks, three sides
        shape(13, new int[] {1, 1, 9, 1, 1, 9}, new int[] {5, 1, 1, 5, 5, 5}, new int[] {3, 3, 9, 9});
        // Polyline: each click adds a segment from the last point; undo takes the last one back
        tool(12);
        // Segments (1,1)-(5,1) and (5,1)-(5,5); undo removes only the second, so (5,3) turns white
        // again.
        clicks(1, 1, 5, 1, 5, 5);
        assertCells(BLACK, 3, 1, 5, 3);
        undo();
        assertCells(BLACK, 3, 1);
        assertCells(WHITE, 5, 3);
    }

}
