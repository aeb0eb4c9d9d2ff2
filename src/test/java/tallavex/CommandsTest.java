package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class CommandsTest {

    @Test
    public void yesNoOptionsAskThenActOnYesAndTheSettingsComeBack() throws Exception {
        DisplayAccess display = TallaVexTest.toEditor();
        boolean before = PaintCanvas2.autoClean;
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 15);
        assertTrue(PaintCanvas2.autoSave);
        assertEquals("AutoMemclean", MenuCanvas3.title);
        assertEquals(before ? "Now: on" : "Now: off", MenuCanvas3.label1);
        Run.key(display, -6);
        assertEquals(before, PaintCanvas2.autoClean);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 15);
        Run.key(display, -7);
        assertEquals(!before, PaintCanvas2.autoClean);
        assertFalse(PaintCanvas2.autoSave);

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 17);
        assertEquals("Now: from 0", MenuCanvas3.label1);
        Run.key(display, -7);
        assertEquals(1, PaintCanvas2.coordMode);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 24);
        assertEquals(0, Strings.language);

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 0);
        Run.key(display, -7);
        assertEquals(null, TallaVex.instance);
        PaintCanvas2.autoClean = before;
        Strings.language = 1;
        MainCanvas.recordsLoaded = false;
        MainCanvas.loadRecords();
        assertEquals(!before, PaintCanvas2.autoClean);
        assertEquals(0, Strings.language);
        assertEquals(1, PaintCanvas2.coordMode);
    }
}
