/*
 * Drives the start screen into the file browser and checks three things in the emulated card's
 * e/ht folder. Previewing an image paints its pixels, the folder command creates a directory, and
 * the delete command removes a file. The shared display field is used by both pick overloads,
 * which read the browser's static state to find the cursor's entry.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class FileBrowserTest {

    /**
     * Set by the test before either pick is called; both overloads send their keys to it.
     */
    DisplayAccess display;

    @Test
    public void previewsImageMakesFolderAndDeletesFile() throws Exception {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/ht");
        dir.mkdirs();
        // File.delete only removes an empty directory, so this clears a "sub" left empty by an
        // earlier run and lets the isDirectory check below depend on this run.
        new File(dir, "sub").delete();
        BufferedImage blue = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Walks all 64 pixels as i % 8, i / 8 and sets each to 0xFF, so the whole 8x8 picture is
        // pure blue.
        for (int i = 0; i < 64; i++) blue.setRGB(i % 8, i / 8, 0xFF);
        ImageIO.write(blue, "png", new File(dir, "a.png"));
        display = TallaVexTest.toEnglishStartScreen();
        Run.key(display, -5);
        FileBrowser browser = (FileBrowser) Run.await(display, FileBrowser.class);
        Run.key(display, -3);
        pick("e/");
        pick("ht");
        assertEquals("e/ht/", FileBrowser.currentPath);

        pick("a.png", Canvas.KEY_NUM1);
        Image screen = Image.createImage(EditorCanvas.screenWidth, EditorCanvas.screenHeight);
        display.paint(screen.getGraphics());
        int[] centre = new int[1];
        // Reads the single pixel at the screen's centre; opaque pure blue there, 0xFF0000FF, shows
        // the preview painted the picture and not the browser list.
        screen.getRGB(centre, 0, 1, EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight / 2, 1, 1);
        assertEquals(0xFF0000FF, centre[0]);
        Run.key(display, Canvas.KEY_NUM1);

        display.commandAction(new Command(Strings.get(349), 8, 4), browser);
        TextBox name = (TextBox) Run.await(display, TextBox.class);
        name.setString("sub");
        display.commandAction(new Command(Strings.get(359), 4, 1), name);
        assertTrue(new File(dir, "sub").isDirectory());

        // Key 0 only moves the cursor onto the file without pressing anything, so the delete
        // command acts on a.png as the selected entry.
        pick("a.png", 0);
        display.commandAction(new Command(Strings.get(350), 8, 5), browser);
        display.commandAction(new Command(Strings.get(356), 4, 2), display.getCurrent());
        assertFalse(new File(dir, "a.png").exists());
    }

    /** Moves the cursor down to the entry, then presses fire or the given key. */
    void pick(String entry, int key) throws InterruptedException {
        // Compares the name under the browser's image cursor; the bound of 20 presses fails the
        // test instead of looping forever when the entry is absent.
        for (int i = 0; !entry.equals(FileBrowser.browserState.names[UiPainter.getImageCursorIndex(FileBrowser.browserState)]); i++) {
            assertTrue(entry, i < 20);
            Run.key(display, -2);
        }
        if (key != 0) {
            Run.key(display, key);
        }
    }

    void pick(String entry) throws InterruptedException {
        pick(entry, -5);
    }
}
