/*
 * Checks that Pre-View paints the picture alone in the screen's corner, as undo left it, first at
 * one screen pixel per cell and then at two per cell after '5'. screenAt reads single pixels from
 * a fresh paint of the current screen.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tallavex.ToolsTest.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import emulator.Run;

/** Pre-View shows the picture alone, as undo left it, at 1x and zoomed. */
public class PreviewTest {

    /**
     * Paints whatever screen is current into an offscreen image and returns one pixel's RGB, with
     * the alpha byte masked off.
     */
    static int screenAt(int x, int y) {
        Image screen = Image.createImage(EditorCanvas.screenWidth, EditorCanvas.screenHeight);
        display.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void previewShowsThePictureAsUndoLeftItAtTheCornerAndZoomed() throws Exception {
        toEditor();
        clicks(1, 1, 3, 1);
        undo();
        Run.key(display, EditorCanvas.keyBack);
        assertEquals(0, screenAt(1, 1));
        // The second click was undone, so cell (3,1) is white in the preview.
        assertEquals(0xFFFFFF, screenAt(3, 1));
        assertEquals(0xFFFFFF, screenAt(2, 2));
        // 5 zooms: each cell 2x2
        Run.key(display, '5');
        // At 2x, cell (1,1) covers screen pixels 2..3 in each direction, while (1,1) on screen
        // belongs to the white cell (0,0) and (6,2) to cell (3,1).
        assertEquals(0, screenAt(2, 2));
        assertEquals(0, screenAt(3, 3));
        assertEquals(0xFFFFFF, screenAt(1, 1));
        assertEquals(0xFFFFFF, screenAt(6, 2));
        Run.key(display, EditorCanvas.keyBack);
        assertFalse(EditorCanvas.previewShown);
    }
}
