package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;


import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class FontExtractTest {

    @Test
    public void extractedFontLoadsLikeTheBundledOne() throws Exception {
        File fonts = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/Pictures/Fonts");
        for (File f : fonts.exists() ? fonts.listFiles() : new File[0]) f.delete();
        fonts.delete();
        fonts.getParentFile().delete();
        DisplayAccess display = TallaVexTest.toEnglishStartScreen();
        Run.key(display, -6);
        Run.await(display, PaintCanvas2.class);
        FileBridge.pathPrefix = MainCanvas.drivePrefixes[19];
        // the dialog the missing menu code would open: "extract fonts?"
        PaintCanvas2.autoSave = true;
        PaintCanvas2.currentFile = "Извлечь FP";
        Run.key(display, -5);
        assertTrue(new File(fonts, "tahoma8.pcf").isFile());
        FontManager.loadFont("/tallavex/tahoma8.png");
        byte[] bundled = FontManager.fontData;
        FontManager.loadFont("e/Pictures/Fonts/tahoma8.pcf");
        assertArrayEquals(bundled, FontManager.fontData);
    }
}
