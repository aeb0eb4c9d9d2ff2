/*
 * Drives the options menu's yes/no settings end to end. Each choice opens a message box showing
 * the current value, the left soft key -6 keeps the setting and the right soft key -7 changes it.
 * The test then checks that the changed settings are read back from the stored records.
 */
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
        boolean before = EditorCanvas.autoClean;
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 15);
        assertTrue(EditorCanvas.messageBoxOpen);
        assertEquals("AutoMemclean", MessageBox.title);
        assertEquals(before ? "Now: on" : "Now: off", MessageBox.line1);
        Run.key(display, -6);
        assertEquals(before, EditorCanvas.autoClean);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 15);
        Run.key(display, -7);
        assertEquals(!before, EditorCanvas.autoClean);
        assertFalse(EditorCanvas.messageBoxOpen);

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 17);
        assertEquals("Now: from 0", MessageBox.line1);
        Run.key(display, -7);
        assertEquals(1, EditorCanvas.coordBase);
        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 24);
        assertEquals(0, Strings.language);

        TallaVexTest.choose(display, TallaVexTest.OPTIONS, 0);
        Run.key(display, -7);
        // Option 0 confirmed with -7 ends the program, which clears the static instance.
        assertEquals(null, TallaVex.instance);
        // Overwrites the fields and resets the loaded flag, so loadRecords has to read the stored
        // values back for the asserts below to pass.
        EditorCanvas.autoClean = before;
        Strings.language = 1;
        MainCanvas.recordsLoaded = false;
        MainCanvas.loadRecords();
        assertEquals(!before, EditorCanvas.autoClean);
        assertEquals(0, Strings.language);
        assertEquals(1, EditorCanvas.coordBase);
    }
}
