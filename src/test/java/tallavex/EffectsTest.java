package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallavex.Editor.BLACK;
import static tallavex.Editor.RED;
import static tallavex.Editor.WHITE;

import org.junit.Test;

/**
 * The effects grid ('*') and the effects menu on a 16x16 white picture with black at (5,5) and red
 * at (7,7); black foreground, red background. Palette indices are 3-3-2: red and green level
 * l is l*36.43, blue level b is b*85, and a colour maps back as r/32*32 + g/32*4 + b/64.
 */
public class EffectsTest {

    @Test
    public void gridCellsRunTheirOperationAndUndoTakesItBack() throws Exception {
        Editor e = Editor.start();
        // Stroke: the outline of the black pixel in the background colour
        e.picture();
        // Cell 12, Stroke: the four neighbours of black take red, and black stays.
        e.grid('*', 12);
        e.run();
        e.expect(4, 5, RED);
        e.expect(6, 5, RED);
        e.expect(5, 4, RED);
        e.expect(5, 6, RED);
        e.expect(5, 5, BLACK);
        e.undo();
        // Uni-palette on an inverted palette: white shows black and black white; the pixels are
        // remapped to what they show and the palette is the 3-3-2 one again
        e.invertedPicture();
        e.grid('*', 0);
        e.run();
        e.expect(5, 5, WHITE);
        e.expect(0, 0, BLACK);
        assertTrue(EditorCanvas.isDefaultPalette());
        e.undo();
    }

    @Test
    public void strengthIsAskedBeforeTheOperation() throws Exception {
        Editor e = Editor.start();
        // Blur 505: divisor 8 + 500/100 = 13; black with eight white neighbours gives
        // 8*255/13 = 156 per channel, index 4*32 + 4*4 + 2 = 146
        int[] cells = {1, 5, 6, 8};
        int[] strength = {505, 905, 905, 905};
        // Contrast 905: factor 10/50, white 127 + 128/5 = 152 -> 146, black 127 - 127/5 = 102 -> 109
        // Brightness 905: f - 50 = -40, twice on each channel, white (175, 175, 175) -> 160 + 20 + 2 = 182
        // Gamma 905: white * 10/50 = 51 -> 32 + 4 + 0 = 36
        byte[][] expected = {{(byte) 146, WHITE}, {109, (byte) 146}, {BLACK, (byte) 182}, {BLACK, 36}};
        for (int i = 0; i < cells.length; i++) {
            e.picture();
            e.grid('*', cells[i]);
            e.box(strength[i]);
            e.run();
            // The strength entered is kept for the next run.
            assertEquals(strength[i], EditorCanvas.effectStrength);
            e.expect(5, 5, expected[i][0]);
            e.expect(0, 0, expected[i][1]);
            e.undo();
        }
    }

    @Test
    public void optionDialogsChooseTheVariant() throws Exception {
        Editor e = Editor.start();
        // Bevel, Raised: right column white * 4/8 = 127 -> 109, the one left of it * 4/6 = 170
        // -> 182, the left column stays
        e.picture();
        e.grid('*', 2);
        e.option(true);
        e.run();
        // 127 gives 3*32 + 3*4 + 1 = 109, and 170 gives 5*32 + 5*4 + 2 = 182.
        e.expect(15, 8, (byte) 109);
        e.expect(14, 8, (byte) 182);
        e.expect(0, 8, WHITE);
        e.undo();
        // Glow, Outside: the neighbours of black become the mean of black and white, 127 -> 109
        e.picture();
        e.grid('*', 14);
        e.option(true);
        e.run();
        e.expect(4, 5, (byte) 109);
        e.expect(6, 5, (byte) 109);
        e.undo();
        // 3D, Raised: lit (127 -> 109), then darkened by 2/3 (109, 109, 85 -> 72, 72, 56 -> 72)
        e.picture();
        e.grid('*', 11);
        e.option(true);
        e.run();
        // 72/32 = 2, 72/32 = 2 and 56/64 = 0 give 2*32 + 2*4 = 72.
        e.expect(5, 5, (byte) 72);
        e.undo();
        // Scanline 2x: 32x32, (10,10) is sampled from (5,5)
        e.picture();
        e.grid('*', 10);
        e.option(true);
        e.run();
        assertEquals(32, EditorCanvas.pictureWidth);
        assertEquals(32, EditorCanvas.pictureHeight);
        e.expect(10, 10, BLACK);
        e.undo();
        assertEquals(16, EditorCanvas.pictureWidth);
        // Mirror left-right, top-bottom; Rotate right (x, y) -> (15 - y, x), left (y, 15 - x)
        boolean[] first = {true, false, true, false};
        int[] cells = {13, 13, 14, 14};
        // (5,5) goes to (10,5) mirrored left-right and rotated right, and to (5,10) otherwise.
        int[][] moved = {{10, 5}, {5, 10}, {10, 5}, {5, 10}};
        for (int i = 0; i < cells.length; i++) {
            e.picture();
            // Mirror (13) and Rotate (14) are on the '#' grid.
            e.grid('#', cells[i]);
            e.option(first[i]);
            e.run();
            e.expect(moved[i][0], moved[i][1], BLACK);
            e.expect(5, 5, WHITE);
            e.undo();
        }
    }

    @Test
    public void colourScalesAndShadowOffsetAreAsked() throws Exception {
        Editor e = Editor.start();
        // Colour 50/0/0: white keeps only red, 224; Colorizer 0/0/0: red (255, 0, 0) goes to its
        // grey 85 -> 2*32 + 2*4 + 1 = 73
        int[] cells = {7, 4};
        int[][] scales = {{50, 0, 0}, {0, 0, 0}};
        // 73 is 85/32 = 2, twice, and 85/64 = 1: 2*32 + 2*4 + 1.
        byte[][] expected = {{RED, RED}, {WHITE, 73}};
        for (int i = 0; i < cells.length; i++) {
            e.picture();
            e.grid('*', cells[i]);
            for (int scale : scales[i]) {
                e.box(scale);
            }
            e.run();
            e.expect(0, 0, expected[i][0]);
            e.expect(7, 7, expected[i][1]);
            e.undo();
        }
        // Shadow 1, 1: half-dark white below right of the black pixel, 127 -> 109
        e.picture();
        e.grid('*', 13);
        e.box(1);
        e.box(1);
        e.run();
        e.expect(6, 6, (byte) 109);
        e.expect(4, 4, WHITE);
        e.undo();
    }

    @Test
    public void gradientAsksDirectionRangeAndColour() throws Exception {
        Editor e = Editor.start();
        // Horizontal, everywhere: black to red over x = 0..15, x = 5 gives (85, 0, 0) -> 64
        e.picture();
        e.grid('*', 3);
        e.option(true);
        e.option(true);
        e.run();
        e.expect(0, 0, BLACK);
        // x = 5 of 15 gives red 255*5/15 = 85; 85/32 = 2, so 2*32 = 64.
        e.expect(5, 9, (byte) 64);
        e.expect(15, 3, RED);
        e.undo();
        // Vertical, on one colour picked at the cursor (0,0): white pixels only, so the black one
        // at (5,5) stays and (3,5) becomes 64
        e.picture();
        e.grid('*', 3);
        e.option(false);
        e.option(false);
        e.await(PixelCanvas.class);
        // 5 picks the colour under the cursor at (0,0), white.
        e.key(53);
        e.key(-7);
        e.run();
        // The top row starts at black, so the white (3,0) becomes BLACK.
        e.expectAndUndo(new int[][] {{5, 5, BLACK}, {3, 5, 64}, {3, 0, BLACK}});
    }

    @Test
    public void effectsMenuRunsItsItemsWithTheirValues() throws Exception {
        Editor e = Editor.start();
        // Colorswitch: the foreground black becomes the background red
        menuItem(e, 9);
        e.run();
        e.expect(5, 5, RED);
        e.undo();
        // Grays: red (255, 0, 0) to its grey 85 -> 73; Sepia: that grey (72, 72, 85) scaled by
        // 50/40/30 over 50 -> (72, 57, 51) -> 68, white (255, 204, 153) -> 250
        menuItem(e, 5);
        e.run();
        e.expect(7, 7, (byte) 73);
        e.expect(0, 0, WHITE);
        e.undo();
        menuItem(e, 4);
        e.run();
        e.expect(7, 7, (byte) 68);
        // (72, 57, 51) gives 2*32 + 1*4 + 0 = 68. (255, 204, 153) gives 7*32 + 6*4 + 2 = 250.
        e.expect(0, 0, (byte) 250);
        e.undo();
        // Hot air 955: shift (1005 - 955)/50 = 1; row 5 goes left, row 7 right.
        // Drugs 1805: factor (100 - 180)/20; white beside black: average 223, 255 - 4*32 = 127 ->
        // 109; black among white: 0 + 4*255 -> 255.
        // Stone 26: k = 1; grey of a pixel and the inverse of its lower-right neighbour:
        // white/white 127 -> 109, white above-left of black 255, black/white 0
        int[] items = {1, 7, 6};
        int[] values = {955, 1805, 26};
        // Hot air: row 5 shifts left, so black sits at (4,5); row 7 shifts right, so red sits at
        // (8,7).
        int[][][] checks = {{{4, 5, BLACK}, {5, 5, WHITE}, {8, 7, RED}}, {{4, 5, 109}, {5, 5, WHITE}},
            {{0, 0, 109}, {4, 4, WHITE}, {5, 5, BLACK}}};
        for (int i = 0; i < items.length; i++) {
            menuItem(e, items[i]);
            e.box(values[i]);
            e.run();
            e.expectAndUndo(checks[i]);
        }
        // Spray 100 %: every pixel takes the foreground
        menuItem(e, 8);
        e.box(100);
        // Spray changes the picture with no worker notice, so run() is not called.
        e.expect(0, 0, BLACK);
        e.expect(15, 15, BLACK);
        e.undo();
        // Flame 1237: height scale 255 - 1237^2/6000 = 0, so only the bottom row, between the
        // first and the last two columns, is blended from the colours; the rest stays
        menuItem(e, 3);
        e.box(1237);
        e.run();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 15; y++) {
                e.expect(x, y, e.before[x][y]);
            }
            // In the bottom row only x = 1 to 13 change.
            assertEquals(x > 0 & x < 14, EditorCanvas.pixels[x][15] != WHITE);
        }
        e.undo();
        // Stars and Snow, strength 0, everywhere: every draw hits a pattern, so the middle is
        // tinted with the foreground
        for (int item : new int[] {0, 2}) {
            menuItem(e, item);
            e.box(0);
            e.option(true);
            e.run();
            // Drawing is spread out, so either of two middle pixels may carry the tint.
            assertTrue(EditorCanvas.pixels[8][8] != WHITE | EditorCanvas.pixels[9][9] != WHITE);
            e.undo();
        }
    }

    /** Add.effs (the effects grid's cell 9) opens the effects menu. */
    static void menuItem(Editor e, int item) throws Exception {
        e.picture();
        e.grid('*', 9);
        e.menu(item);
    }
}
