/*
 * Checks that exporting the bundled font writes a file that, loaded back through the file browser,
 * gives the same font data as the bundled one, and that a later option unloads it. Earlier exports
 * are deleted first, so the file check proves a fresh write.
 */
package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;


import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class FontExtractTest {

    @Test
    public void extractedFontLoadsLikeTheBundledOne() throws Exception {
        // Clears any earlier export and its folders, so the isFile check below can only pass on a
        // new write.
        File fonts = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/Pictures/Fonts");
        for (File f : fonts.exists() ? fonts.listFiles() : new File[0]) f.delete();
        fonts.delete();
        fonts.getParentFile().delete();
        DisplayAccess display = TallaVexTest.toEditor();
        FileBridge.pathPrefix = MainCanvas.drivePrefixes[19];
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 23);
        Run.key(display, -7);
        assertTrue(new File(fonts, "tahoma8.pcf").isFile());
        // Loads the bundled font to keep its bytes as the reference, then clears the loaded flag
        // so the file load must set it again.
        FontManager.loadFont("/tallavex/tahoma8.png");
        byte[] bundled = FontManager.fontData;
        FontManager.fontLoaded = false;

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 20);
        Run.await(display, FileBrowser.class);
        // Steps down the browser list until the cursor is on the exported file; if the name were
        // never listed, this would not end.
        while (!"tahoma8.pcf".equals(FileBrowser.browserState.names[UiPainter.getImageCursorIndex(FileBrowser.browserState)])) {
            Run.key(display, -2);
        }
        Run.key(display, -5);
        Run.await(display, EditorCanvas.class);
        assertTrue(FontManager.fontLoaded);
        assertArrayEquals(bundled, FontManager.fontData);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 21);
        assertFalse(FontManager.fontLoaded);
    }
}
