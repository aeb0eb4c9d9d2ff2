package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tallavex.Editor.BLACK;
import static tallavex.Editor.RED;
import static tallavex.Editor.WHITE;

import org.junit.Test;

/**
 * The selection grid ('#') and the commands menu (RIGHT) on the 16x16 white picture with black at
 * (5,5) and red at (7,7); black foreground, red background.
 */
public class CommandsAndSelectionTest {

    @Test
    public void selectionIsMarkedAndItsOperationsUndo() throws Exception {
        Editor e = Editor.start();
        e.picture();
        // Corners may come in any order: (6,6) to (4,4) becomes the 3x3 at (4,4).
        e.select(6, 6, 4, 4);
        assertEquals(4, EditorCanvas.selectedX);
        assertEquals(4, EditorCanvas.selectedY);
        assertEquals(3, EditorCanvas.selectedWidth);
        assertEquals(3, EditorCanvas.selectedHeight);
        // Fill, Clear, Invert (255 - index), Cut (background, and the buffer keeps the 3x3)
        int[] cells = {6, 5, 8, 2};
        // (4,4) and (5,5) after each operation. Fill gives the black foreground and Clear the red
        // background. Invert turns white 255 into 0 and black 0 into 255 (WHITE). Cut leaves the
        // background.
        byte[][] inside = {{BLACK, BLACK}, {RED, RED}, {BLACK, WHITE}, {RED, RED}};
        for (int i = 0; i < cells.length; i++) {
            e.grid('#', cells[i]);
            e.expect(4, 4, inside[i][0]);
            e.expect(5, 5, inside[i][1]);
            // (7,7) and (3,3) lie outside the selection, so no operation may change them.
            e.expect(7, 7, RED);
            e.expect(3, 3, WHITE);
            e.undo();
        }
        // The cut buffer outlives the undo: 3 wide, with the black from (5,5) at its (1,1).
        assertEquals(3, EditorCanvas.bufferWidth);
        assertEquals(BLACK, EditorCanvas.bufferPixels[1][1]);
        // PalInvert: the pixels stay, the palette is inverted until undone
        e.grid('#', 7);
        // Index 0 holds -1 only while the palette is inverted.
        assertEquals(-1, EditorCanvas.palette[0]);
        e.undo();
        assertTrue(EditorCanvas.isDefaultPalette());
        // Deselect: all of the picture again
        e.grid('#', 1);
        assertEquals(16, EditorCanvas.selectedWidth);
        assertEquals(0, EditorCanvas.selectedX);
    }

    @Test
    public void bufferIsPastedShiftedDuplicatedAndTiled() throws Exception {
        Editor e = Editor.start();
        e.picture();
        e.select(4, 4, 6, 6);
        e.grid('#', 3);
        // Paste, Shift and Duplicate to where the position screen is moved: 3 or 4 right
        int[] cells = {4, 10, 11};
        int[] right = {3, 4, 4};
        byte[] source = {BLACK, RED, BLACK};
        for (int i = 0; i < cells.length; i++) {
            e.grid('#', cells[i]);
            e.await(PastePosition.class);
            for (int k = 0; k < right[i]; k++) {
                // 54 ('6') moves the paste position one right.
                e.key(54);
            }
            e.key(-7);
            // Only the plain Paste shows the worker's notice.
            if (i == 0) {
                e.run();
            }
            e.await(EditorCanvas.class);
            // The buffer's black (1,1) lands at the selection's (5,5) moved right. Its white (0,0)
            // lands at (4,4) moved right.
            e.expect(5 + right[i], 5, BLACK);
            e.expect(4 + right[i], 4, WHITE);
            // Paste and Duplicate keep the source black; Shift leaves the background red there.
            e.expect(5, 5, source[i]);
            e.undo();
        }
        // SuperPaste: white (5 at the buffer's first pixel) is transparent, opacity 0, one up
        // from the selection: the buffer's white over (5,5) leaves it black
        e.grid('#', 9);
        e.await(BrushTransparencyCanvas.class);
        // 5 picks the buffer's first pixel, white, as transparent.
        e.key(53);
        e.key(-7);
        e.box(0);
        e.await(PastePosition.class);
        // 50 ('2') moves the paste position one up, so the buffer's black lands at (5,4).
        e.key(50);
        e.key(-7);
        e.run();
        e.expect(5, 4, BLACK);
        e.expect(5, 5, BLACK);
        e.undo();
        // Tile everywhere over all of the picture, no transparent colour: (x, y) = buffer
        // (x % 3, y % 3), so black at (1,1) and on the red (7,7)
        e.grid('#', 1);
        e.grid('#', 12);
        e.await(BrushTransparencyCanvas.class);
        // Confirming without a pick leaves no transparent colour.
        e.key(-7);
        e.option(true);
        e.expectAndUndo(new int[][] {{1, 1, BLACK}, {7, 7, BLACK}, {0, 0, WHITE}});
    }

    @Test
    public void wideSelectionTurnsIntoATallOne() throws Exception {
        Editor e = Editor.start();
        // 4x2 at (4,4), black at its (1,1): right turns it to (0,1) of a 2x4, left to (1,2);
        // the rest of the old selection takes the background, red at (7,7) stays
        boolean[] right = {true, false};
        int[][] black = {{4, 5}, {5, 6}};
        for (int i = 0; i < 2; i++) {
            e.picture();
            e.select(4, 4, 7, 5);
            e.grid('#', 14);
            // true is the first choice, turning right.
            e.option(right[i]);
            e.run();
            assertEquals(2, EditorCanvas.selectedWidth);
            assertEquals(4, EditorCanvas.selectedHeight);
            e.expect(black[i][0], black[i][1], BLACK);
            // Cells of the old 4x2 outside the new 2x4 take the background; (6,4) and (7,5) were
            // white.
            e.expectAndUndo(new int[][] {{5, 5, WHITE}, {4, 7, WHITE}, {6, 4, RED},
                {7, 5, RED}, {7, 7, RED}});
        }
    }

    @Test
    public void commandsMenuResizesCropsAndReducesColours() throws Exception {
        Editor e = Editor.start();
        // Canvas size 20 x 18: the new area in the background colour
        command(e, 12);
        // Width is asked first, then height.
        e.box(20);
        e.box(18);
        e.run();
        assertEquals(20, EditorCanvas.pictureWidth);
        assertEquals(18, EditorCanvas.pictureHeight);
        e.expect(18, 3, RED);
        e.expect(3, 17, RED);
        e.expect(5, 5, BLACK);
        e.undo();
        assertEquals(16, EditorCanvas.pictureWidth);
        // a canvas wider than the pixel buffers takes their width
        command(e, 12);
        // 24 more than the buffers hold must clamp to canvasWidth.
        e.box(EditorCanvas.canvasWidth + 24);
        e.box(18);
        e.run();
        assertEquals(EditorCanvas.canvasWidth, EditorCanvas.pictureWidth);
        e.undo();
        // Raster size 32 x 32: x from ((x + 1) * 16 - 1) / 32, so (10,10) and (11,11) from (5,5)
        command(e, 13);
        e.box(32);
        e.box(32);
        e.run();
        assertEquals(32, EditorCanvas.pictureHeight);
        // (11*16-1)/32 = 5 and (12*16-1)/32 = 5, both from (5,5). (9,9) gives 159/32 = 4, white.
        // (14,14) gives 239/32 = 7, red.
        e.expect(10, 10, BLACK);
        e.expect(11, 11, BLACK);
        e.expect(9, 9, WHITE);
        e.expect(14, 14, RED);
        e.undo();
        // Decrease CLR: of white, black and red the nearest pair is black and red, red goes
        command(e, 5);
        e.run();
        e.expect(7, 7, BLACK);
        e.undo();
        // Decrease BPP: 3 colours, the dialog offers 1 bit (2 colours); the second choice merges
        // down to 2 as above, the first thresholds (red's brightness 85 is dark)
        for (boolean first : new boolean[] {false, true}) {
            command(e, 6);
            // Three colours in use lead the dialog to offer 1 bit.
            assertEquals(1, Options.colorBits);
            assertEquals(2, Options.colorCount);
            e.option(first);
            // Only the merging choice goes through the worker's notice.
            if (!first) {
                e.run();
            }
            e.expectAndUndo(new int[][] {{7, 7, BLACK}, {0, 0, WHITE}});
        }
        // Adaptation on an inverted palette: remapped to what the pixels show, palette 3-3-2
        e.invertedPicture();
        e.key(-4);
        e.menu(1);
        e.run();
        e.expect(5, 5, WHITE);
        assertTrue(EditorCanvas.isDefaultPalette());
        e.undo();
        assertFalse(EditorCanvas.isDefaultPalette());
        // Fragment: the picture is cropped to the selection
        e.picture();
        e.select(4, 4, 6, 6);
        e.key(-4);
        // Fragment crops at once, with no notice: (5,5) becomes (1,1) of the 3x3.
        e.menu(4);
        assertEquals(3, EditorCanvas.pictureWidth);
        e.expect(1, 1, BLACK);
        e.undo();
        assertEquals(16, EditorCanvas.pictureWidth);
    }

    /**
     * A fresh picture each time, so undo compares against its snapshot.
     */
    static void command(Editor e, int item) throws Exception {
        e.picture();
        e.key(-4);
        e.menu(item);
    }

}
