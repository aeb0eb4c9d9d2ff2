/*
 * Drives the frame commands on a 32x32 picture: a snapshot that the up key toggles with the
 * current picture, splitting into 16x16 quarters, playing those quarters, exploded view, copying a
 * band of rows, and a quarter turn of the whole selection. Pixels are set directly in the arrays,
 * and the results are read from the picture and buffer arrays or from the painted screen.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class FrameCommandsTest {

    @Test
    public void snapshotFramesAndQuarterTurns() throws Exception {
        ToolsTest.toEditor();
        DisplayAccess display = ToolsTest.display;
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 1);
        TallaVexTest.enter(display, "32");
        TallaVexTest.enter(display, "32");
        EditorCanvas.pictureType = 1;
        EditorCanvas.pixels[20][5] = 0;
        EditorCanvas.pixels[3][30] = 0;
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 7);
        // After the snapshot the pixel is changed, so each press of up swaps between the snapshot
        // value 0 and the current -1.
        EditorCanvas.pixels[20][5] = -1;
        Run.key(display, -1);
        assertEquals(0, EditorCanvas.pixels[20][5]);
        Run.key(display, -1);
        assertEquals(-1, EditorCanvas.pixels[20][5]);
        EditorCanvas.pixels[20][5] = 0;

        // The quarters are stacked in the order upper left, lower left, upper right, lower right;
        // for example, pixel (20,5) of the upper right goes to x 20-16=4 and y 5+32=37, while
        // (3,30) of the lower left keeps its place.
        TallaVexTest.choose(display, -3, 1);
        assertEquals(16, EditorCanvas.bufferWidth);
        assertEquals(64, EditorCanvas.bufferHeight);
        assertEquals(0, EditorCanvas.bufferPixels[4][37]);
        assertEquals(0, EditorCanvas.bufferPixels[3][30]);
        assertEquals(-1, EditorCanvas.bufferPixels[4][36]);

        // Player 16x64 plays the 16x16 quarters as the file holds them: upper left, lower left, ...
        EditorCanvas.pixels[5][6] = 0;
        EditorCanvas.pixels[25][25] = 0;
        TallaVexTest.choose(display, -3, 2);
        Run.await(display, PlayerCanvas.class);
        // Centres a 16-wide frame; pixel (3,30) is at (3,14) in the lower-left quarter, so it
        // shows in the second frame, which '#' brings up.
        int left = EditorCanvas.screenWidth / 2 - 8, top = 33;
        assertEquals(0, PreviewTest.screenAt(left + 5, top + 6));
        assertEquals(0xFFFFFF, PreviewTest.screenAt(left + 3, top + 14));
        Run.key(display, Canvas.KEY_POUND);
        assertEquals(0, PreviewTest.screenAt(left + 3, top + 14));
        assertEquals(0xFFFFFF, PreviewTest.screenAt(left + 5, top + 6));
        Run.key(display, -7);
        Run.await(display, EditorCanvas.class);
        assertEquals(32, EditorCanvas.pictureWidth);
        // Playing leaves the 32x32 picture and its pixels as they were.
        assertEquals(0, EditorCanvas.pixels[3][30]);
        TallaVexTest.choose(display, -3, 3);
        assertTrue(EditorCanvas.explodedView);

        EditorCanvas.pixels[20][10] = 0;
        for (int i = 0; i < 9; i++) Run.key(display, Canvas.KEY_NUM8);
        TallaVexTest.choose(display, TallaVexTest.COMMANDS, 10);
        // The copied band starts at row 8 and is 8 rows high, so pixel (20,10) lands at buffer row
        // 10-8=2.
        assertEquals(8, EditorCanvas.selectedY);
        assertEquals(32, EditorCanvas.bufferWidth);
        assertEquals(8, EditorCanvas.bufferHeight);
        assertEquals(0, EditorCanvas.bufferPixels[20][2]);

        EditorCanvas.selectAll();
        Run.key(display, TallaVexTest.OPTIONS);
        Run.key(display, Canvas.KEY_POUND);
        Run.settle(display);
        Run.key(display, Canvas.KEY_NUM5);
        // A quarter turn sends (x,y) to (31-y, x), so the black pixel at (20,5) ends at (26,20)
        // and its old cell is no longer black.
        assertEquals(0, EditorCanvas.pixels[31 - 5][20]);
        assertNotEquals(0, EditorCanvas.pixels[20][5]);
    }
}
