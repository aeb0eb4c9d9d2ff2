/*
 * Opens a 20x12 BMP from the emulated card through the options menu, path box and file job, then
 * runs a grid effect. The effect's value box is confirmed while releases of the confirming key
 * keep arriving. The picture's dimensions are read back from EditorCanvas's static fields before
 * and after the effect.
 */
package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class EffectSizeTest {

    /** An effect keeps the size of a picture opened from a file, even when the key that leaves its
     *  value box is released on the effect's screen before that screen is painted. */
    @Test
    public void effectKeepsTheOpenedPicturesSize() throws Exception {
        // The emulated card's root folder; the path box is given "e/size.bmp", which resolves to
        // the file written here.
        File card = new File(System.getProperty("user.home"), ".microemulator/filesystem/e");
        card.mkdirs();
        // The width of 20 differs from the height of 12, so the checks at the end would catch a
        // transposed size as well as a lost one.
        ImageIO.write(new BufferedImage(20, 12, BufferedImage.TYPE_INT_RGB), "bmp", new File(card, "size.bmp"));
        DisplayAccess display = TallaVexTest.toEditor();
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 2);
        TallaVexTest.choose(display, 0, 0);
        TextBox box = (TextBox) Run.await(display, PathBox.class);
        box.setString("e/size.bmp");
        display.commandAction(new Command("OK", Command.OK, 1), box);
        // The file job screen waits for a key before it runs, so KEY_NUM5 starts the open.
        Run.await(display, FileJobCanvas.class);
        Run.key(display, Canvas.KEY_NUM5);
        Run.await(display, EditorCanvas.class);
        assertEquals(20, EditorCanvas.pictureWidth);

        Run.key(display, Canvas.KEY_STAR);
        Run.await(display, ToolGridCanvas.class);
        // Lets the grid finish painting before the next key presses act on it.
        Run.settle(display);
        Run.key(display, -4);
        Run.key(display, -7);
        ValueBox strength = (ValueBox) Run.await(display, ValueBox.class);
        display.commandAction(new Command("OK", Command.OK, 1), strength);
        // Releases are sent in a tight loop for 300 ms rather than once, so at least one lands
        // after the value box is gone and before the effect's screen has been painted.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
            display.keyReleased(-7);
        }
        Run.await(display, EditorCanvas.class);
        Run.settle(display);
        assertEquals(20, EditorCanvas.pictureWidth);
        assertEquals(12, EditorCanvas.pictureHeight);
    }
}
